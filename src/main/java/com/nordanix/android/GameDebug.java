package com.nordanix.android;

import android.content.pm.ApplicationInfo;
import android.os.StatFs;
import android.util.Log;
import android.view.MotionEvent;

import java.util.List;
import java.util.Map;

/**
 * Logging and debug switches. Everything is written to android.util.Log under one tag. The
 * switches are off by default, which is how a release build runs.
 */
public class GameDebug
{
	/**
	 * Every level uses this one tag, so filtering on it shows the whole log.
	 */
	public static final String TAG = "GluGame";

	// The debug console; GameOverlayView registers itself here when it is built.
	public static GameOverlayView logSink = null;

	// When true, GameLet shows no loading view. Only a debug caller turns it on.
	public static boolean loadingViewDisabled = false;


	public static void logDebug(final String msg)
	{
		Log.d(TAG, msg);
	} // logDebug


	public static void logWarning(final String msg)
	{
		Log.w(TAG, msg);
	} // logWarning


	public static void logSerious(final String msg)
	{
		Log.e(TAG, msg);
	} // logSerious


	public static void logError(final String msg, final Throwable t)
	{
		Log.e(TAG, msg, t);
	} // logError


	// The caller's own tag goes in front of the message, e.g. "EglHelper: finish()".
	public static void logPair(final String tag, final String msg)
	{
		Log.i(TAG, tag + ": " + msg);
	} // logPair


	public static void logMap(final String title, final Map<String, List<String>> map)
	{
		logWarning(title + ": " + map);
	} // logMap


	public static void logChars(final char[] text)
	{
		// Every char of the array goes into the string, including a terminating NUL.
		logWarning(new String(text));
	} // logChars


	public static void logTouch(final String prefix, final MotionEvent e)
	{
		logDebug(prefix + e);
	} // logTouch


	public static void logStats(final String name, final StatFs fs)
	{
		// block size is in bytes. available counts the blocks free to applications.
		logWarning(name + ": block size=" + fs.getBlockSizeLong() + " blocks=" + fs.getBlockCountLong()
				+ " available=" + fs.getAvailableBlocksLong());
	} // logStats


	// A debug assertion: it logs and returns, so a release build carries on.
	public static void fail(final String msg)
	{
		logSerious("FAIL: " + msg);
	} // fail


	// Result of a dialog that reports through GluCallbacks.iCallback.
	public static void onEvent(final int result)
	{
		logWarning("iCallback(" + result + ")");
	} // onEvent


	// A marker the native view start passes through; it does nothing.
	public static void noop()
	{
	} // noop


	// Notes in the log when the app is built debuggable.
	public static void checkDebugBuild()
	{
		// GameLet.instance must already be set. Only the DEBUGGABLE bit is tested.
		if ((GameLet.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
		{
			logWarning("Debuggable build.");
		}
	} // checkDebugBuild


	public static void checkLoadingViewDisabled()
	{
		// Only logs. GameLet reads the switch itself.
		if (loadingViewDisabled)
		{
			logWarning("Loading view disabled.");
		}
	} // checkLoadingViewDisabled
} // class GameDebug
