// Stand-in for the Flurry analytics SDK's agent (FlurryAgent): analytics and AppCircle, not
// rebuilt; sends nothing anywhere. Sessions and events are kept in `log` for a run or test to read.
package com.flurry.android;

import android.content.Context;

import java.util.Map;
import java.util.Vector;

public class v
{
	private static final AppCircle appCircle = new AppCircle();

	// The intent action of the AppCircle catalog activity, and whether AppCircle is on.
	public static String catalogIntentName = null;
	public static boolean appCircleEnabled = false;

	// "start <key>", "end", and "<event> <params>" lines, in order.
	public static final Vector log = new Vector();


	public static void a(String catalogIntentName)
	{
		v.catalogIntentName = catalogIntentName;
	}

	public static void b()
	{
		appCircleEnabled = true;
	}

	public static AppCircle a()
	{
		return appCircle;
	}

	public static void onStartSession(Context context, String apiKey)
	{
		log.addElement("start " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		log.addElement("end");
	}

	public static void logEvent(String eventId, Map parameters)
	{
		log.addElement((parameters == null) ? eventId : eventId + " " + parameters);
	}
}
