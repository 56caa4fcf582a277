/*
 * Receives system broadcasts and routes them through the static handleReceive. After boot it
 * restarts the offline notification manager only if notifications are enabled, on shutdown it
 * stops the manager, and when the screen turns on it ticks any existing manager with the current
 * time.
 */
package com.nordanix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GluOfflineNotify extends BroadcastReceiver
{
	public static void handleReceive(Context context, Intent intent)
	{
		GameDebug.logDebug("GluOfflineNotify.onReceive()");
		// A null intent is ignored, and any other action produces only the log line.
		if(intent != null)
		{
			String action = intent.getAction();
			GameDebug.logDebug("GluOfflineNotify action=" + action);
			if(action.equals("android.intent.action.BOOT_COMPLETED"))
			{
				GameDebug.logDebug("GluOfflineNotify.onReceive(BOOT_COMPLETED)");
				if(OfflineNotificationManager.isEnabled())
				{
					OfflineNotificationManager.ensureStarted(context);
				}
			}
			else if(action.equals("android.intent.action.ACTION_SHUTDOWN"))
			{
				GameDebug.logDebug("GluOfflineNotify.onReceive(ACTION_SHUTDOWN)");
				OfflineNotificationManager.shutdown();
			}
			else if(action.equals("android.intent.action.SCREEN_ON"))
			{
				GameDebug.logDebug("GluOfflineNotify.onReceive(SCREEN_ON)");
				if(OfflineNotificationManager.instance != null)
					OfflineNotificationManager.instance.onTick(System.currentTimeMillis());
			}
		}
	}
	
	public void onReceive(Context context, Intent intent)
	{
		handleReceive(context, intent);
	}
}
