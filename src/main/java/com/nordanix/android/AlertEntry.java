package com.nordanix.android;

/**
 * One queued non-modal alert of AlertView: the text and how long it stays on screen.
 */
public class AlertEntry
{
	/**
	 * Text of the alert.
	 */
	public String message = null;
	
	// display time in milliseconds
	public int duration = 0;
} // class AlertEntry
