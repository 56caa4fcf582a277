/*
 * Hashtable whose putIfNotNull skips null values, which Hashtable would reject, and returns itself
 * for chaining.
 */
package com.nordanix.android;

import java.util.Hashtable;

public class ParamMap extends Hashtable 
{	
	public ParamMap putIfNotNull(Object k, Object v)
	{
		if(v != null)
			put(k, v);
		return this;
	}
 }
