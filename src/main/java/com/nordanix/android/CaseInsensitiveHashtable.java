/*
 * Lowercases String keys in get and put, so keys differing only in case reach one entry; other
 * keys pass unchanged.
 */
package com.nordanix.android;

public class CaseInsensitiveHashtable extends java.util.Hashtable
{
	public Object get(final Object key)
	{
		return super.get((key instanceof String) ? ((String)key).toLowerCase() : key);
	} // get
	
	
	public Object put(final Object key, final Object value)
	{
		return super.put((key instanceof String) ? ((String)key).toLowerCase() : key, value);
	} // put
} // class CaseInsensitiveHashtable
