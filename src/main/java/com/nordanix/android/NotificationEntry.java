package com.nordanix.android;

/**
 * One scheduled offline notification, as kept by OfflineNotificationManager in app_etc/onm:
 * trigger and expiry time (epoch ms, big-endian longs), then message and tag (UTF-16LE, each
 * ended by a 0x0000 char).
 */
public class NotificationEntry
{
	public long triggerTime;
	public long expireTime;
	public String message;
	public String tag;

	/**
	 * The values are kept as given; nothing checks that the expiry follows the trigger.
	 */
	public NotificationEntry(long triggerTime, long expireTime, String message, String tag)
	{
		this.triggerTime = triggerTime;
		this.expireTime = expireTime;
		this.message = message;
		this.tag = tag;
	}
}
