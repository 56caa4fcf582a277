package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.inputmethod.InputMethodManager;
import com.nordanix.android.spacebros.R;
import com.nordanix.stub.Host;
import com.nordanix.stub.ShadowGluJNI;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystem;

/** The game's system calls into Java, made as the game makes them (GluJNICallback). */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest extends HostedTest
{
	/**
	 * The data is sent as bytes in the platform charset; null is passed on as null.
	 */
	private static int system(int command, int arg, String data)
	{
		return GluJNICallback.systemEvent(command, arg, data == null ? null : data.getBytes());
	}

	private AlertDialog quitPrompt()
	{
		// the game has run a while: the dialog does not wait out its first second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		system(9, 0, null);
		host.step();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(host.activity.getString(R.string.app_name), shadowOf(dialog).getTitle());
		assertEquals(host.activity.getString(R.string.IDS_QUIT_PROMPT), shadowOf(dialog).getMessage());
		assertEquals(host.activity.getString(R.string.IDS_YES), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(host.activity.getString(R.string.IDS_NO), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		return dialog;
	}

	/** 9: the quit prompt. No goes on with the game; Yes queues the close, and the game's 1 finishes the app. */
	@Test
	public void quitPromptNoGoesOnYesCloses()
	{
		host = Host.enterGame();
		AlertDialog dialog = quitPrompt();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.step();
		assertFalse(dialog.isShowing());
		assertFalse(host.activity.isNativeBlocked());
		// A new tickAndDraw call after No proves the game loop runs again.
		int frames = ShadowGluJNI.calls("tickAndDraw").size();
		assertTrue(host.runUntil(() -> ShadowGluJNI.calls("tickAndDraw").size() > frames, 2000));

		dialog = quitPrompt();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.step();
		assertFalse(dialog.isShowing());
		// Yes reports -1 to the game's quit callback.
		assertTrue(ShadowLog.getLogsForTag("GluGame").stream().anyMatch(l -> l.msg.equals("quitGameCallback: -1")));
		assertTrue(host.activity.destroyQueued);
		assertTrue(host.activity.isNativeBlocked());

		// the game closes: the app finishes and sends it no more commands
		system(1, 0, null);
		assertTrue(host.activity.isFinishing());
		// Calls are reset before finishing so the check below sees only what finishing sends: no
		// command at all.
		ShadowGluJNI.reset();
		host.finish();
		assertTrue(commands().isEmpty());
	}

	/** 6 and 7: the soft keyboard is shown for the game view and hidden again. */
	@Test
	public void softKeyboardShowsAndHides()
	{
		host = Host.enterGame();
		InputMethodManager imm = (InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		system(6, 0, null);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		system(7, 0, null);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	/** 13 epoch seconds, 25 network state, 3/4 and 19/18 the wake lock, the setting kept over a restart. */
	@Test
	public void timeNetworkAndWakeLock()
	{
		host = Host.start();
		int now = system(13, 0, null);
		// Command 13 answers whole seconds since the epoch.
		assertEquals(ShadowSystem.currentTimeMillis() / 1000, now);
		// idleFor moves the clock, so the second reading is exactly five seconds later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(now + 5, system(13, 0, null));

		ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric starts with a connected network, giving 1. With no active network the answer
		// is 0.
		assertEquals(1, system(25, 0, null));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, system(25, 0, null));

		// in the background the screen is kept on while the setting says so
		assertEquals(1, system(18, 0, null));
		system(4, 0, null);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		system(3, 0, null);
		assertFalse(lock.isHeld());
		system(19, 0, null);
		// After 19 the setting reads 0.
		assertEquals(0, system(18, 0, null));
		system(4, 0, null);
		// No new wake lock is made for 4 once the setting is off.
		assertSame(lock, ShadowPowerManager.getLatestWakeLock());
		host.finish();

		host = Host.start();
		// The 0 read after a new start shows the setting is stored, not only held in memory.
		assertEquals(0, system(18, 0, null));
	}

	/** The game's questions and settings: 8 special files, 21 upsell URL, 22 file time, 5 and 14 flags, 2 and gameSpecificEvent 4. */
	@Test
	public void queriesAndFlags() throws Exception
	{
		host = Host.start();
		assertTrue(host.runUntil(() -> host.content() instanceof Ads, 10000));
		// The special files and the data file answer 1; any other name answers 0.
		assertEquals(1, system(8, 0, "spacebros_1.res"));
		assertEquals(1, system(8, 0, "data/spacebros.big"));
		assertEquals(0, system(8, 0, "title.png"));
		assertEquals(1, system(21, 0, null));
		java.io.File f = FileUtils.getSaveFile("save1.dat");
		assertTrue(f.createNewFile() && f.setLastModified(1234567000L));
		// 1234567000 ms comes back as 1234567: command 22 answers seconds.
		assertEquals(1234567, system(22, 0, f.getPath()));

		system(5, 1, null);
		assertTrue(FileUtils.getDeviceFlag());
		system(14, 1, null);
		assertTrue(host.activity.overlayShown);
		system(14, 0, null);
		assertFalse(host.activity.overlayShown);
		GluJNICallback.gameSpecificEvent(4, 0, null);
		assertTrue(new java.io.File(FileUtils.getEtcDir() + "fbcheck2").exists());

		system(2, 0, null);
		assertTrue(host.activity.isNativeBlocked());
	}

	/** 10, 11, 12 and 15 open their URL in a VIEW intent; the demo URL and a forced upgrade close the app. */
	@Test
	public void urlsOpenInViewIntents()
	{
		host = Host.start();
		system(11, 0, null);
		system(12, 0, "http://127.0.0.1:18080/news.html");
		system(15, 1, null);
		assertFalse(host.activity.isFinishing());
		system(10, 0, null);
		assertTrue(host.activity.isFinishing());
		List<String> opened = new ArrayList<>();
		for (Intent i; (i = shadowOf(host.activity).getNextStartedActivity()) != null;)
		{
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			// getNextStartedActivity hands back the newest intent first. Adding at the front
			// restores the order of the calls.
			opened.add(0, i.getDataString());
		}
		assertEquals(List.of(host.activity.properties.get("Glu-Upsell-URL"), "http://127.0.0.1:18080/news.html",
			host.activity.properties.get("Glu-Forced-Upgrade-URL"), host.activity.properties.get("Glu-Demo-URL")), opened);
	}

	/** Activity results go to the store that takes them and to the PayPal host; the video's and unknown ones to none. */
	@Test
	public void activityResultsAreRouted()
	{
		host = Host.start();
		List<String> heard = new ArrayList<>();
		// The proxy implements both interfaces and records only onActivityResult calls, with
		// request code and result code. Every method answers null.
		IapManager.store = (KeyValueStore) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { KeyValueStore.class, ResultAwareStore.class }, (p, m, a) -> {
				if (m.getName().equals("onActivityResult"))
					heard.add(a[0] + ":" + a[1]);
				return null;
			});
		shadowOf(host.activity).callOnActivityResult(-87368190, Activity.RESULT_OK, new Intent());
		// RESULT_OK is -1, so only the first request code reaches the store.
		assertEquals(List.of("-87368190:-1"), heard);

		ShadowLog.reset();
		shadowOf(host.activity).callOnActivityResult(-87368191, Activity.RESULT_OK, null);
		shadowOf(host.activity).callOnActivityResult(-87368188, Activity.RESULT_OK, null);
		shadowOf(host.activity).callOnActivityResult(-87368189, Activity.RESULT_OK, null);
		shadowOf(host.activity).callOnActivityResult(5, Activity.RESULT_OK, null);
		List<String> log = new ArrayList<>();
		// Lines starting with "onActivityResult(" are skipped, leaving only the lines for the two
		// results no one takes.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GluGame"))
			if (!item.msg.startsWith("onActivityResult("))
				log.add(item.msg);
		assertEquals(List.of("well now this is odd...", "Unhandled onActivityResult()"), log);
		// None of the four later results reached the store.
		assertEquals(1, heard.size());
	}

	/** mpEvent and getMPBufferArray reach PlatformBridge and answer. */
	@Test
	public void multiplayerCallsAnswer()
	{
		host = Host.start();
		// no multiplayer backend: not open, nothing available, not ready
		assertEquals(0, GluJNICallback.mpEvent(1, 0, null, null));
		assertEquals(0, GluJNICallback.mpEvent(4, 0, null, null));
		assertEquals(0, GluJNICallback.mpEvent(6, 0, null, null));
		assertEquals(0, GluJNICallback.mpEvent(5, 3, new byte[3], null));
		// an event: key, value, then commit
		GluJNICallback.mpEvent(100, 7, null, "score".toCharArray());
		GluJNICallback.mpEvent(101, 7, null, "42".toCharArray());
		GluJNICallback.mpEvent(9, 0, null, null);
		CodedText event = (CodedText) PlatformBridge.events.get(0);
		assertEquals(7 + " score 42", event.code + " " + event.key + " " + event.value);
		// Command 8 empties the event list.
		GluJNICallback.mpEvent(8, 0, null, null);
		assertTrue(PlatformBridge.events.isEmpty());

		byte[] first = GluJNICallback.getMPBufferArray(1, 16);
		assertEquals(16, first.length);
		// The same id and size return the same array; another id returns a different one.
		assertSame(first, GluJNICallback.getMPBufferArray(1, 16));
		assertNotSame(first, GluJNICallback.getMPBufferArray(2, 16));
	}
}
