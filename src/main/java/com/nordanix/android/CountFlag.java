/*
 * Pairs a public count with an enabled flag, both set at construction.
 */
package com.nordanix.android;

public final class CountFlag
{
	public int count = 0;
	public boolean enabled = false;
	
	
	public CountFlag(final int ctr, final boolean enable)
	{
		count = ctr;
		enabled = enable;
	} // CountFlag
} // class CountFlag
