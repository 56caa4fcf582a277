/*
 * Mutable holder for one key string and one value string.
 */
package com.nordanix.android;

public class StringPair {

	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public String key = null;
	public String value = null;
}
