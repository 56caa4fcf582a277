/*
 * Keeps typed settings under string keys in a Hashtable of SettingValue wrappers, which may hold
 * nested stores and lists. Each put builds a fresh wrapper and replaces any earlier one, so a key
 * holds only the value of its latest put. Getters return that field, or null or Integer.MIN_VALUE
 * when the key is missing, and the has methods test the matching field.
 */
package com.nordanix.android;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SettingsStore {
	
	private Hashtable entries = new Hashtable();
	
	public String getString(String key) {
		// Hashtable throws NullPointerException for a null key, here and in every other lookup and
		// put.
		SettingValue value = (SettingValue)entries.get(key);
		if (value == null) {
			return null;
		}
		
		return value.stringValue;
	}
	
	public Vector keys() {
		// Returns a new Vector copy of the keys, in Hashtable enumeration order, which is not
		// sorted.
		Vector result = new Vector();
		Enumeration en = entries.keys();
		
		while (en.hasMoreElements()) {
			Object key = en.nextElement();
			result.addElement(key);
		}
		
		return result;
	}
	
	public void putInt(String key, int value) {
		SettingValue v = new SettingValue();
		v.intValue = value;
		entries.put(key, v);
	}
	
	public void putStore(String key, SettingsStore value) {
		SettingValue v = new SettingValue();
		v.storeValue = value;
		entries.put(key, v);
	}
	
	public void putString(String key, String value) {
		SettingValue v = new SettingValue();
		v.stringValue = value;
		entries.put(key, v);
	}
	
	public void putList(String key, Vector value) {
		SettingValue v = new SettingValue();
		v.listValue = value;
		entries.put(key, v);
	}
	
	public void putBoolean(String key, boolean value) {
		SettingValue v = new SettingValue();
		v.boolValue = value;
		// boolSet records that a boolean was stored, since a false boolValue alone cannot show
		// that.
		v.boolSet = true;
		entries.put(key, v);
	}
	
	public int getInt(String key) {
		SettingValue value = (SettingValue)entries.get(key);
		if (value == null) {
			// Integer.MIN_VALUE marks a missing key, so it cannot be told apart from a stored
			// Integer.MIN_VALUE.
			return Integer.MIN_VALUE;
		}
		
		return value.intValue;
	}
	
	public SettingsStore getStore(String key) {
		SettingValue value = (SettingValue)entries.get(key);
		if (value == null) {
			return null;
		}
		
		return value.storeValue;
	}
	
	public Vector getList(String key) {
		SettingValue value = (SettingValue)entries.get(key);
		if (value == null) {
			return null;
		}
		
		return value.listValue;
	}
	
	public boolean hasInt(String key) {
		SettingValue value = (SettingValue)entries.get(key);
		if (value == null) {
			return false;
		}
		
		// Uses the same sentinel, so putInt(key, Integer.MIN_VALUE) reads as absent here.
		return value.intValue != Integer.MIN_VALUE;
	}
	
	public boolean hasString(String key) {
		SettingValue value = (SettingValue)entries.get(key);
		if (value == null) {
			return false;
		}
		
		return value.stringValue != null;
	}
	
	public boolean hasStore(String key) {
		SettingValue value = (SettingValue)entries.get(key);
		if (value == null) {
			return false;
		}
		
		return value.storeValue != null;
	}
	
	public boolean hasList(String key) {
		SettingValue value = (SettingValue)entries.get(key);
		if (value == null) {
			return false;
		}
		
		return value.listValue != null;
	}
	
}
