/*
 * Records every shadowed GluJNI native call, under the class lock, in one static list that calls()
 * and calls(name) copy and reset() clears; each call returns a fixed value except systemEvent
 * command 7 and nativeChecksum, which return a CRC32 of the given bytes or of the named file, cut
 * to the given length.
 */
package com.nordanix.stub;

import com.nordanix.android.GluJNI;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game library (libglujni / libspacebros), which is not rebuilt: a Robolectric
 * shadow of GluJNI's natives. It keeps every native call (name and arguments, in order) for runs and
 * tests to read, and answers as the Java side needs: the link and the engine start succeed, and the
 * checksums (save files: systemEvent 7; the data file: nativeChecksum) are CRC32 of the bytes.
 */
@Implements(GluJNI.class)
public class ShadowGluJNI
{
	/** One native call: its name and its arguments (byte arrays as given). */
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object... args)
		{
			this.name = name;
			this.args = args;
		}

		public int intArg(int i)
		{
			return (Integer) args[i];
		}

		/** A byte argument as text, up to its first NUL. */
		public String text(int i)
		{
			byte[] b = (byte[]) args[i];
			if (b == null)
				return null;
			int n = 0;
			while (n < b.length && b[n] != 0)
				n++;
			return new String(b, 0, n, java.nio.charset.StandardCharsets.UTF_8);
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++)
			{
				if (i > 0)
					sb.append(", ");
				sb.append(args[i] instanceof byte[] ? '"' + text(i) + '"' : String.valueOf(args[i]));
			}
			return sb.append(')').toString();
		}
	}

	private static final List<Call> calls = new ArrayList<>();
	/** Printed as each call arrives when set (the start launcher sets it). */
	public static boolean echo = false;

	private static synchronized void record(String name, Object... args)
	{
		Call c = new Call(name, args);
		calls.add(c);
		if (echo && !name.equals("updateTime") && !name.equals("tickAndDraw"))
			System.out.println("[native] " + c);
	}

	public static synchronized List<Call> calls()
	{
		return new ArrayList<>(calls);
	}

	public static synchronized List<Call> calls(String name)
	{
		List<Call> out = new ArrayList<>();
		for (Call c : calls)
			if (c.name.equals(name))
				out.add(c);
		return out;
	}

	public static synchronized void reset()
	{
		calls.clear();
	}

	private static long crc(byte[] data, int len)
	{
		CRC32 crc = new CRC32();
		crc.update(data, 0, Math.min(len, data.length));
		return crc.getValue();
	}

	@Implementation
	protected static int initNativeLibrary(int screenWidth, int screenHeight, int sdkVersion, byte[] locale,
		byte[] displayLanguage, byte[] countryCode, byte[] deviceUdid, byte[] version, byte[] versionMajor, byte[] versionMinor,
		byte[] versionPatch, byte[] sdkVersionString, byte[] osRelease, byte[] timeZoneId, byte[] deviceModel)
	{
		record("initNativeLibrary", screenWidth, screenHeight, sdkVersion, locale, displayLanguage, countryCode, deviceUdid,
			version, versionMajor, versionMinor, versionPatch, sdkVersionString, osRelease, timeZoneId, deviceModel);
		return 0;
	}

	@Implementation
	protected static int initJNILink(byte[] libraryPath, int flags)
	{
		record("initJNILink", libraryPath, flags);
		return 0;
	}

	@Implementation
	protected static void closeJNILink()
	{
		record("closeJNILink");
	}

	@Implementation
	protected static void setJavaGeneratedConstants(int adsEnabled, int constant1, int smallScreen, int screenTier,
		int hardKeyboard, int soundEnabled, int musicEnabled, int largeLayout, int largeDisplay, int noIapStore,
		int deviceSupported, int onlinePlayDisabled, int deviceClass, int constant13, int sonyR800, int constant15,
		int constant16, int constant17)
	{
		record("setJavaGeneratedConstants", adsEnabled, constant1, smallScreen, screenTier, hardKeyboard, soundEnabled,
			musicEnabled, largeLayout, largeDisplay, noIapStore, deviceSupported, onlinePlayDisabled, deviceClass, constant13,
			sonyR800, constant15, constant16, constant17);
	}

	@Implementation
	protected static void updateTime(int elapsedMillis)
	{
		record("updateTime", elapsedMillis);
	}

	@Implementation
	protected static void initGLAttributes(int redBits, int greenBits, int blueBits, int alphaBits, int depthBits)
	{
		record("initGLAttributes", redBits, greenBits, blueBits, alphaBits, depthBits);
	}

	@Implementation
	protected static void tickAndDraw(int width, int height)
	{
		record("tickAndDraw", width, height);
	}

	@Implementation
	protected static void pointerPressed(int pointerId, int x, int y)
	{
		record("pointerPressed", pointerId, x, y);
	}

	@Implementation
	protected static void pointerReleased(int pointerId, int x, int y)
	{
		record("pointerReleased", pointerId, x, y);
	}

	@Implementation
	protected static void pointerDragged(int pointerId, int x, int y)
	{
		record("pointerDragged", pointerId, x, y);
	}

	@Implementation
	protected static int systemEvent(int command, int arg, byte[] data)
	{
		record("systemEvent", command, arg, data);
		return command == 7 && data != null ? (int) crc(data, arg) : 0;
	}

	@Implementation
	protected static void keyPressed(int keyCode)
	{
		record("keyPressed", keyCode);
	}

	@Implementation
	protected static void keyReleased(int keyCode)
	{
		record("keyReleased", keyCode);
	}

	@Implementation
	protected static void initResPaths(byte[] dataDir, byte[] saveDir, byte[] fbDir)
	{
		record("initResPaths", dataDir, saveDir, fbDir);
	}

	@Implementation
	protected static void gnsCallbackEvent(int gnsId, int event, byte[] data)
	{
		record("gnsCallbackEvent", gnsId, event, data);
	}

	@Implementation
	protected static int iapCallbackEvent(int id, int arg, byte[] data)
	{
		record("iapCallbackEvent", id, arg, data);
		// the game takes every purchase (5) and refund (6) handed to it
		return 1;
	}

	@Implementation
	protected static long nativeChecksum(byte[] path, int pathLength, int size, int block, int step)
	{
		record("nativeChecksum", path, pathLength, size, block, step);
		try
		{
			return crc(Files.readAllBytes(new File(new String(path, 0, pathLength, "UTF-8")).toPath()), size);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	@Implementation
	protected static void javaToNativeFacebook(int event, int arg, byte[] data, char[][] list)
	{
		record("javaToNativeFacebook", event, arg, data, list == null ? null : Arrays.deepToString(list));
	}

	@Implementation
	protected static void requestAudioData()
	{
		record("requestAudioData");
	}
}
