/*
 * Drives OfflineNotificationManager the way the game does, through
 * GluJNICallback.notificationEvent, with Robolectric in place of Android. Services the app starts
 * are taken from the shadow application and created by hand, boot and shutdown are sent as
 * broadcasts, and ShadowSystemClock moves time on. The manager's ticker thread runs apart from the
 * test, so it is interrupted to end its wait and polled with within. Static state is reset before
 * each test, and the manager is shut down after it.
 */
package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.nordanix.android.spacebros.R;
import com.nordanix.stub.Host;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Offline notifications as the game schedules them, and the push opt-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private Host host;

	@Before
	public void freshProcess()
	{
		// Static fields outlive one test in the JVM; resetting the cache and clearing the
		// started-service list make each test begin as a fresh process.
		OfflineNotificationManager.cachedEnabled = -1;
		shadowOf(app).clearStartedServices();
	}

	@After
	public void stopAll()
	{
		// The manager keeps a static instance; shutting it down stops one test's service reaching
		// into the next.
		OfflineNotificationManager.shutdown();
		if (host != null)
			host.finish();
	}

	@Test
	public void dueNotificationShowsWhileTheGameIsPaused() throws Exception
	{
		host = Host.enterGame();
		OfflineNotificationManager onm = runStartedService();

		// due while the user plays: dropped
		assertEquals(1, game(5, 60000, "Shields recharged", null));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		// Interrupting the ticker makes it recheck now, after the clock moved 61 s, rather than
		// after its own sleep.
		onm.ticker.interrupt(); // the loop's wait is over
		assertTrue(within(() -> onm.notifications.isEmpty()));
		// The due entry left the queue, yet nothing was shown while the game was in front.
		assertEquals(0, shown().size());

		assertEquals(1, game(5, 60000, "Your ship is repaired", "ship"));
		// The queue is kept on disk in etc/onm as UTF-16LE text, so the message can be found in
		// those bytes.
		byte[] kept = Files.readAllBytes(new File(app.getDir("etc", 0), "onm").toPath());
		assertTrue(new String(kept, StandardCharsets.UTF_16LE).contains("Your ship is repaired"));
		host.controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		onm.ticker.interrupt();
		assertTrue(within(() -> shown().size() == 1));
		Notification n = shown().get(0);
		assertEquals("Your ship is repaired", shadowOf(n).getContentText().toString());
		assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle().toString());
		// The tag passed with the message becomes the notification's ticker text.
		assertEquals("ship", n.tickerText.toString());
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
	}

	@Test
	public void disableAndEnableSurviveRestartAndBoot()
	{
		host = Host.start();
		runStartedService();
		// Command 11 disables notifications and the running instance goes away; the setting must
		// then stop starts on restart and on boot.
		game(11, 0, null, null);
		assertNull(OfflineNotificationManager.instance);
		restartGame();
		assertNull("disabled: not started", shadowOf(app).getNextStartedService());
		boot();
		assertNull("disabled: not started on boot", shadowOf(app).getNextStartedService());

		// Command 10 enables again; the service then starts on the restart and on boot, and query
		// 12 answers 1.
		game(10, 0, null, null);
		runStartedService();
		OfflineNotificationManager.shutdown();
		restartGame();
		runStartedService();
		OfflineNotificationManager.shutdown();
		boot();
		runStartedService();
		assertEquals(1, game(12, 0, null, null));
	}

	@Test
	public void removeByTagHoldsAfterRestart() throws Exception
	{
		host = Host.start();
		runStartedService();
		game(5, 60000, "Fuel is full", "fuel");
		game(5, 120000, "Fuel tank repaired", "fuel");
		game(5, 60000, "Crew is back", "crew");
		// Command 9 removes by tag, so both fuel entries go and only the crew one stays.
		game(9, 0, null, "fuel");
		host.finish();
		host = null;

		// the phone is shut down and started again later
		app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(OfflineNotificationManager.instance);
		// Three minutes passes the crew entry's 60 s, so after boot it is due and shown, and it is
		// the only one.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
		boot();
		OfflineNotificationManager again = runStartedService();
		assertTrue(within(() -> again.notifications.isEmpty()));
		assertEquals(1, shown().size());
		assertEquals("Crew is back", shadowOf(shown().get(0)).getContentText().toString());
	}

	@Test
	public void queryAndAddUnlessQueued()
	{
		// The service is created directly, with no game running, to test the commands alone.
		Robolectric.buildService(OfflineNotificationManager.class).create();
		assertEquals("enabled by default", 1, game(12, 0, null, null));
		assertEquals(1, game(13, 60000, "Daily bonus", "bonus"));
		// Command 13 adds only when no entry with the tag is queued: the second bonus is refused,
		// the weekly one added, leaving 2.
		assertEquals(1, game(13, 90000, "Daily bonus!", "bonus"));
		assertEquals(1, game(13, 90000, "Weekly bonus", "weekly"));
		assertEquals(2, OfflineNotificationManager.instance.notifications.size());
	}

	@Test
	public void optInPromptAnswerIsKeptAndReported() throws Exception
	{
		File save = app.getDir("save", 0);
		// A placeholder data file and zero-filled special files of the table sizes let the start
		// offer play rather than a download.
		Files.write(new File(save, GameLet.dataFileName).toPath(), new byte[1]);
		for (int i = 0; i < DeviceTable.specialFileTable[0].length; i++)
			Files.write(new File(save, DeviceTable.specialFileTable[0][i]).toPath(), new byte[DeviceTable.specialFileSizeTable[0][i]]);
		// pushEvent 1 answers -1 before the opt-in prompt was answered, and 1 after Yes.
		assertArrayEquals("not asked yet", new byte[] { -1 }, GluJNICallback.pushEvent(1, 0, null));
		host = Host.start();
		host.press(ResFileDownloadView.STATE_PLAY_OR_DELETE, ResFileDownloadView.ID_PLAY);
		host.press(ResFileDownloadView.STATE_AIRMAIL_PROMPT, ResFileDownloadView.ID_AIRMAIL_YES);
		assertTrue(host.runUntil(() -> host.content() instanceof GameContainer && host.activity.engineReady, 10000));
		assertArrayEquals(new byte[] { 1 }, GluJNICallback.pushEvent(1, 0, null));

		// Re-reading the stored state, as the next start would, must give the same answer.
		AirmailState.init(); // the next start reads it back
		assertTrue(AirmailState.isPromptAnswered());
		assertArrayEquals(new byte[] { 1 }, GluJNICallback.pushEvent(1, 0, null));
	}

	// ----------------------------------------------------------------------------------------

	/** A call of the game: notificationEvent(command, time, 0, message, tag). */
	private static int game(int command, long time, String message, String tag)
	{
		// Null strings go through as null char arrays.
		return GluJNICallback.notificationEvent(command, time, 0, message == null ? null : message.toCharArray(),
			tag == null ? null : tag.toCharArray());
	}

	/** Android runs the service the app asked for. */
	private OfflineNotificationManager runStartedService()
	{
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("service started", started);
		assertEquals(OfflineNotificationManager.class.getName(), started.getComponent().getClassName());
		// The service is built from the very intent the app started, so its extras reach onCreate.
		return Robolectric.buildService(OfflineNotificationManager.class, started).create().get();
	}

	private void restartGame()
	{
		host.finish();
		// Clearing the list means a service found afterwards was started by the new run only.
		shadowOf(app).clearStartedServices();
		host = Host.start();
	}

	private void boot()
	{
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receivers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> shown()
	{
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static boolean within(BooleanSupplier condition) throws InterruptedException
	{
		// Polls up to 200 times at 10 ms, about 2 s, then returns the last check.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(10);
		return condition.getAsBoolean();
	}
}
