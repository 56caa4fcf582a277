package com.nordanix.android;

/**
 * Setup of the multiplayer platform, run by PlatformBridge.init before it installs its
 * controller: the bridge starts out not running, not connected and with no events counted, also
 * when an earlier activity in the same process left it otherwise.
 */
public class SystemSetup
{
	public static void initialize()
	{
		// Static fields outlive the activity, hence the reset on every initialize.
		PlatformBridge.running = false;
		PlatformBridge.connected = false;
		PlatformBridge.eventCount = 0;
	} // initialize
}
