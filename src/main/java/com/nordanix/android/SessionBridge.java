package com.nordanix.android;

/**
 * Holder of the session bridge; GameLet.cleanupAndReset clears it with the other per-activity
 * instances. Nothing in this build creates one.
 */
public class SessionBridge
{
	/**
	 * Null until something assigns it; users have to test for null.
	 */
	public static SessionBridge instance = null;
}
