package com.nordanix.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Push ("Airmail") state: the user's opt-in answer, kept in app_etc/airmail as one big-endian int
 * (-1 not asked yet, 0 no, 1 yes) and reported to the game through GluJNICallback.pushEvent; and
 * the activity that a notification opens.
 */
public class AirmailState
{
	public static Class activityClass = GameLet.class;
	public static int optIn = -1;


	public static String getFilePath()
	{
		return FileUtils.getEtcDir() + "airmail";
	} // getFilePath


	public static void init()
	{
		// Reset first, so a missing, empty or unreadable file leaves the state "not asked yet".
		optIn = -1;

		File file = new File(getFilePath());
		if (file.exists() && file.length() != 0L)
		{
			try
			{
				FileInputStream stream = new FileInputStream(file);
				// The stored int is taken as it is, with no range check.
				optIn = FileUtils.readInt(stream);
				stream.close();
			}
			catch (Exception e)
			{
				GameDebug.logError("Exception reading airmail file.", e);
			}
		}
		GameDebug.logDebug("Airmail opt-in: " + optIn);
	} // init


	public static boolean isPromptAnswered()
	{
		return optIn != -1;
	} // isPromptAnswered


	public static void setOptIn(int value)
	{
		// Set before the write, so a failed write still changes the answer for this run.
		optIn = value;

		try
		{
			// Opened without append: the file holds only the latest answer.
			FileOutputStream stream = new FileOutputStream(new File(getFilePath()), false);
			FileUtils.writeInt(stream, optIn);
			stream.close();
		}
		catch (Exception e)
		{
			GameDebug.logError("Exception saving airmail file.", e);
		}
	} // setOptIn


	// Commands from the game: 1 reports the opt-in state as one byte (-1, 0 or 1), 2 sets it to
	// the argument.
	public static byte[] handleEvent(int command, int arg, byte[] data)
	{
		if (command == 1)
		{
			// The byte cast keeps -1, 0 and 1 unchanged.
			return new byte[] { (byte) optIn };
		}
		else if (command == 2)
		{
			setOptIn(arg);
		}
		// Null for command 2 and for any unknown command.
		return null;
	} // handleEvent
} // class AirmailState
