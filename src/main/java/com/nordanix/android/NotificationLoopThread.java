package com.nordanix.android;

/**
 * Ticks the notification manager until either the manager instance or its ticker is cleared.
 */
class NotificationLoopThread extends Thread
{
	final OfflineNotificationManager manager;

		
	NotificationLoopThread(final OfflineNotificationManager manager)
	{
		this.manager = manager;
	} // NotificationLoopThread
	
	
	public void run()
	{
		while ((OfflineNotificationManager.instance != null) && (manager.ticker != null))
		{
			final long now = System.currentTimeMillis();
			
			OfflineNotificationManager.instance.onTick(now);
			
			// wait at most about 20 seconds, or until the earliest notification
			long minwait = now + (20000L - 50);
			
			// Pulls the wake time earlier to the soonest trigger time; an already past trigger
			// makes the sleep just the 50 ms tick. Holds the manager's lock, under which
			// handleCommand and onTick change the list.
			synchronized (manager)
			{
				for (int i = 0; i < manager.notifications.size(); i++)
				{
					if (minwait > ((NotificationEntry)manager.notifications.elementAt(i)).triggerTime)
					{
						minwait = ((NotificationEntry)manager.notifications.elementAt(i)).triggerTime;
					} // if
				} // for
			} // synchronized
			
			// sleep until the chosen time (plus one safety tick)
			FileUtils.sleep(minwait - now + 50);
		} // while
	} // run
} // class NotificationLoopThread
