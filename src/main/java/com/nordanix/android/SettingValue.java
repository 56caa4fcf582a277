package com.nordanix.android;

import java.util.Vector;

/**
 * The typed value cell of one SettingsStore key. Only the field of the kind that was put is set.
 */
public class SettingValue
{
	public String stringValue = null;
	
	// Integer.MIN_VALUE marks "no int", which SettingsStore.hasInt tests for.
	public int intValue = Integer.MIN_VALUE;
	
	public SettingsStore storeValue = null;
	public Vector listValue = null;
	
	/**
	 * Read it only when boolSet is true; false alone does not mean that a false was put.
	 */
	public boolean boolValue = false;
	public boolean boolSet = false;
} // class SettingValue
