package com.nordanix.android;

/**
 * Connection of the multiplayer platform behind PlatformBridge.dispatch (events 1 to 7).
 */
public interface Controller
{
	boolean isOpen();

	boolean write(byte[] buffer, int length);

	void flush();

	void close();

	int available();

	boolean isReady();

	boolean isClosed();
}
