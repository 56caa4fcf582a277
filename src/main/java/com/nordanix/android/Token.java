/*
 * Holds a name, a version and a 32-byte key buffer that FileUtils.clearBytes is applied to on
 * construction.
 */
package com.nordanix.android;

public class Token {
	public String name = null;
	public int version = 0;
	public byte[] key = new byte[32];
	
	public Token(String name, int version) {
		this.name = name;
		this.version = version;
		FileUtils.clearBytes(key);
	}
}
