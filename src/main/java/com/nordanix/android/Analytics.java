package com.nordanix.android;

import android.content.Context;

import java.util.Hashtable;

/**
 * Analytics sessions and events, reported to Flurry unless the build turns Flurry off
 * (Glu-Flurry-Disabled). The session follows the activity: started in onStart, paused in onStop,
 * ended in onDestroy.
 */
public class Analytics
{
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	private static Context context = null;
	private static boolean sessionActive = false;
	
	
	public static void start(final Context appContext)
	{
		context = appContext;
	} // start
	
	
	private static boolean isEnabled()
	{
		// Needs both a start call and Flurry left on.
		return context != null && !BuildSettings.flurryDisabled;
	} // isEnabled
	
	
	public static void startSession()
	{
		// The flag keeps a repeated onStart from opening a second session.
		if (isEnabled() && !sessionActive)
		{
			com.flurry.android.v.onStartSession(context, FLURRY_API_KEY);
			sessionActive = true;
		} // if
	} // startSession
	
	
	public static void pauseSession()
	{
		if (isEnabled() && sessionActive)
		{
			com.flurry.android.v.onEndSession(context);
			sessionActive = false;
		} // if
	} // pauseSession
	
	
	public static void endSession()
	{
		// Closes the session while the context is still set; once it is null, isEnabled is false
		// and pauseSession would do nothing.
		pauseSession();
		context = null;
	} // endSession
	
	
	public static void logEvent(final String eventId)
	{
		logEvent(eventId, null);
	} // logEvent
	
	
	private static void logEvent(final String eventId, final Hashtable params)
	{
		// Logged even while Flurry is off.
		GameDebug.logWarning("Analytics event: " + eventId + ((params == null) ? "" : " " + params));
		
		if (isEnabled())
		{
			com.flurry.android.v.logEvent(eventId, params);
		} // if
	} // logEvent
	
	
	/**
	 * Native analyticsEvent: the event name, a value, and optionally one named parameter (name bytes
	 * and text). Returns 0.
	 */
	public static int handleEvent(final byte[] eventName, final long value, final byte[] paramName, final char[] paramText)
	{
		final Hashtable params = new Hashtable();
		
		// The value is always sent as a string.
		params.put("value", Long.toString(value));
		
		if (paramName != null && paramText != null)
		{
			// The parameter goes in only when both name and text are given; the text is trimmed.
			params.put(FileUtils.bytesToString(paramName), new String(paramText).trim());
		} // if
		
		logEvent(FileUtils.bytesToString(eventName), params);
		
		return 0;
	} // handleEvent
} // class Analytics
