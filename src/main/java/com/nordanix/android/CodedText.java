/*
 * Holds a key and value string with an integer code, which starts at -1.
 */
package com.nordanix.android;

public class CodedText {
	
	private CodedText() {
	}
	
	public CodedText(int code, String key, String value) {
		this.key = key;
		this.value = value;
		this.code = code;
	}
	
	public String key = null;
	public String value = null;
	public int code = -1;
}
