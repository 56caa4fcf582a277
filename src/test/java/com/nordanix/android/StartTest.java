package com.nordanix.android;

import static org.junit.Assert.*;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.nordanix.stub.Host;
import com.nordanix.stub.ShadowGluJNI;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;

/** The start, the game screen, input, and the lifecycle commands reaching the game. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostedTest
{
	/**
	 * Messages logged under the tag "GluGame", in the order logged, so tests can compare positions
	 * with indexOf.
	 */
	private static List<String> log()
	{
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GluGame"))
			out.add(item.msg);
		return out;
	}

	/** GluApplication, GameLet, the loading view drawing, message 13, the JNI link, the download screen. */
	@Test
	public void startRunsFromLoadingViewToDownloadScreen()
	{
		host = Host.start();
		// The start must have loaded this property before anything else is checked.
		assertNotNull(((GluApplication) RuntimeEnvironment.getApplication()).properties.get("Glu-Res-File-URL"));
		// nothing goes on until the loading view has a surface and draws
		assertTrue(host.content() instanceof GameSurfaceView);
		// Message 13 must not be handled before the loading view has drawn.
		assertFalse(log().contains("~~ handleMessage(13)"));

		assertTrue(host.runUntil(() -> host.content() instanceof Ads
			&& ResFileDownloadView.current.state == ResFileDownloadView.STATE_SELECT_DEST, 10000));
		List<String> log = log();
		int app = log.indexOf("GluApplication.onCreate()");
		// indexOf gives -1 for a missing entry, so 0 <= app is needed; without it a missing
		// application log would still pass the order check.
		assertTrue(0 <= app && app < log.indexOf("~~ onCreate") && log.indexOf("~~ onCreate") < log.indexOf("~~ handleMessage(13)"));
		// The loading view is released once the download screen is showing.
		assertNull(host.activity.loadingView);
		assertSame(ResFileDownloadView.current, ((Ads) host.content()).downloadView);

		List<ShadowGluJNI.Call> calls = ShadowGluJNI.calls();
		assertEquals("initJNILink", calls.get(0).name);
		// The default library sits under lib/ in the app's data directory, the parent of its cache
		// directory.
		File lib = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "lib/libspacebros.so");
		assertEquals(lib.getPath(), calls.get(0).text(0));
		assertEquals("setJavaGeneratedConstants", calls.get(1).name);
		// the screen tier chosen for this 320-pixel screen
		assertEquals(0, calls.get(1).intArg(3));
		// Tier 0 selects row 0 of the special file table.
		assertArrayEquals(DeviceTable.specialFileTable[0], GameLet.specialFiles);

		// the engine never ran: leaving sends the game no pause or destroy command
		host.finish();
		assertTrue(commands().isEmpty());
		// The JNI link is still closed exactly once, even though the engine never ran.
		assertEquals(1, ShadowGluJNI.calls("closeJNILink").size());
	}

	/** A library table of one entry (the ATITC build) on this small screen: the default library is linked. */
	@Test
	public void oneEntryLibraryTableLinksTheDefaultLibrary()
	{
		// With a single-entry table on a small screen, the default library is expected rather than
		// the name given here.
		DeviceTable.libraryNames = new String[] { "libspacebros_atitc.so" };
		DeviceTable.libraryFileChecksums = new long[] { 1L };
		DeviceTable.libraryFileSizes = new long[] { 1L };
		try
		{
			host = Host.start();
			assertTrue(host.activity.smallScreen);
			assertTrue(host.runUntil(() -> host.content() instanceof Ads, 10000));
			File lib = new File(RuntimeEnvironment.getApplication().getCacheDir().getParentFile(), "lib/libspacebros.so");
			assertEquals(lib.getPath(), ShadowGluJNI.calls("initJNILink").get(0).text(0));
		}
		finally
		{
			// These fields are static and outlive this test, so they are reset in finally, even
			// when an assertion fails.
			DeviceTable.libraryNames = null;
			DeviceTable.libraryFileChecksums = null;
			DeviceTable.libraryFileSizes = null;
		}
	}

	/** The game screen: its views, the engine started once on the GL thread, frames reaching tickAndDraw. */
	@Test
	public void gameScreenStartsEngineOnceAndDraws()
	{
		host = Host.enterGame();
		GameContainer root = (GameContainer) host.content();
		// The child order is checked: GameView at index 0 is drawn beneath the others.
		assertSame(GameView.instance, root.getChildAt(0));
		assertSame(Features.instance, root.getChildAt(1));
		assertSame(GluCanvasOverlayGroup.instance, root.getChildAt(2));
		assertSame(GlobalNavView2.instance, root.getChildAt(3));
		assertTrue(host.activity.engineReady);

		// Frames are counted first so that only frames drawn during runFor count as new.
		int frames = ShadowGluJNI.calls("tickAndDraw").size();
		host.runFor(300);
		List<ShadowGluJNI.Call> draws = ShadowGluJNI.calls("tickAndDraw");
		assertTrue(draws.size() > frames);
		assertEquals(GameView.instance.getWidth(), draws.get(0).intArg(0));
		assertEquals(GameView.instance.getHeight(), draws.get(0).intArg(1));
		// Each init call happens exactly once, however many frames are drawn.
		assertEquals(1, ShadowGluJNI.calls("initResPaths").size());
		assertEquals(1, ShadowGluJNI.calls("initGLAttributes").size());
		assertEquals(1, ShadowGluJNI.calls("initNativeLibrary").size());
		List<ShadowGluJNI.Call> all = ShadowGluJNI.calls();
		int init = all.indexOf(ShadowGluJNI.calls("initNativeLibrary").get(0));
		// The native library must be initialized before the first frame is drawn.
		assertTrue(init < all.indexOf(draws.get(0)));
	}

	/** Touches and keys on the game screen reach the game; BACK also through message 20. */
	@Test
	public void touchesAndKeysReachTheGame()
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before entering the game so that the game finds it and registers for
		// it.
		Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		host = Host.enterGame();
		GameView view = GameView.instance;
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Shadows.shadowOf(sensors).sendSensorEventToListeners(
			SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 9.80665f, 0f }).build());
		// One standard gravity, 9.80665 on Y, becomes 65536, which is 1.0 in 16.16 fixed point.
		assertEquals(65536, view.accelY);

		// Clears the calls made so far, so that only the calls that follow are compared.
		ShadowGluJNI.reset();
		Host.touch(view, MotionEvent.ACTION_DOWN, 40, 60);
		Host.touch(view, MotionEvent.ACTION_MOVE, 45, 70);
		Host.touch(view, MotionEvent.ACTION_UP, 50, 80);
		// Pointer id 0; the coordinates reach the game unchanged.
		assertEquals("[pointerPressed(0, 40, 60), pointerDragged(0, 45, 70), pointerReleased(0, 50, 80)]", calls("pointer"));

		ShadowGluJNI.reset();
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		host.activity.postMessage20();
		// The step delivers the posted message 20, which gives BACK (key 4) after DPAD_CENTER (key
		// 23).
		host.step();
		assertEquals("[keyPressed(23), keyReleased(23), keyPressed(4), keyReleased(4)]", calls("key"));
	}

	/** The native calls whose names start so, as text. */
	private static String calls(String prefix)
	{
		// Keeps the calls in the order made; the expected strings depend on each Call's toString.
		List<ShadowGluJNI.Call> out = new ArrayList<>();
		for (ShadowGluJNI.Call c : ShadowGluJNI.calls())
			if (c.name.startsWith(prefix))
				out.add(c);
		return out.toString();
	}

	/** Pause, resume and destroy reach the game once the engine is ready; frames stop and go on again. */
	@Test
	public void pauseResumeAndDestroyReachTheGame()
	{
		host = Host.enterGame();
		ShadowGluJNI.reset();
		host.controller.pause();
		// Pausing sends 9 and then 1.
		assertEquals("[9, 1]", commands().toString());
		int frames = ShadowGluJNI.calls("tickAndDraw").size();
		host.runFor(200);
		// No frames are drawn while paused.
		assertEquals(frames, ShadowGluJNI.calls("tickAndDraw").size());

		host.controller.resume();
		// Resuming adds only 2; 9 is not sent again.
		assertEquals("[9, 1, 2]", commands().toString());
		assertTrue(host.runUntil(() -> ShadowGluJNI.calls("tickAndDraw").size() > frames, 3000));
		// a new EGL context does not start the engine again
		assertTrue(ShadowGluJNI.calls("initNativeLibrary").isEmpty());

		ShadowGluJNI.reset();
		host.finish();
		// Finishing from the running game sends 9 and 1 again, then 3.
		assertEquals("[9, 1, 9, 3]", commands().toString());
	}
}
