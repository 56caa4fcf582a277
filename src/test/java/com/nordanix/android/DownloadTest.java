/*
 * Drives the first-run download screen under Robolectric against a local ResourceServer, which
 * serves one pack of seeded random bytes whose length is the sum of the special file sizes. Each
 * test presses buttons in given screen states through Host, then waits for a state with waitFor.
 * It then checks two things: that the pack was split in order into the special files
 * (assertDownloaded), and which requests the server logged. The server's holdAt and ignoreRange
 * fields steer a test's transfer. serve runs before every test and stopServer after it.
 */
package com.nordanix.android;

import static com.nordanix.android.ResFileDownloadView.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import com.nordanix.android.spacebros.R;
import com.nordanix.stub.Host;
import com.nordanix.stub.ResourceServer;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** First-run download of the special files, driven on the download screen as a user drives it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest
{
	/**
	 * Each test gets a fresh folder for the server to serve from, removed by JUnit afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Names of the special files in the order their bytes lie in the pack; SIZES holds their
	 * lengths at the same indexes.
	 */
	private static final String[] NAMES = DeviceTable.specialFileTable[0];
	private static final int[] SIZES = DeviceTable.specialFileSizeTable[0];
	/**
	 * A URL path, so substring(1) drops the slash to get the file name inside the served folder.
	 */
	private static final String PACK_URL_NAME = "/spacebros.gpk";

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Phone-memory downloads land in this private directory; later tests look for the files here.
	 */
	private final File save = app.getDir("save", Context.MODE_PRIVATE);
	private File served;
	private byte[] pack;
	private ResourceServer server;
	private Host host;

	@Before
	public void serve() throws IOException
	{
		// With the length equal to the sum of SIZES, the pack splits exactly into the special
		// files with nothing over.
		pack = new byte[Arrays.stream(SIZES).sum()];
		// A fixed seed gives the same bytes on every run, so a failing comparison repeats.
		new Random(7).nextBytes(pack);
		served = tmp.newFolder();
		Files.write(new File(served, PACK_URL_NAME.substring(1)).toPath(), pack);
		// The server is built over the folder holding the pack, so GET /spacebros.gpk returns it.
		server = new ResourceServer(served);
		server.start();
	}

	@After
	public void stopServer() throws IOException
	{
		server.stop();
		// host stays null when a test failed before Host.start, and there is then nothing to
		// finish.
		if (host != null)
			host.finish();
	}

	@Test
	public void freshInstallDownloadsEverySpecialFileThenSecondStartPlays()
	{
		// Set to a byte count while the test watches the transfer part way, and back to -1 once it
		// may finish.
		server.holdAt = 100000;
		host = Host.start();
		host.press(STATE_SELECT_DEST, ID_PHONE_MEMORY);
		// off Wi-Fi (Robolectric's network is mobile) the warning comes up
		assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals(app.getString(R.string.IDS_DOWNLOAD_WIFI_WARNING),
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The regex accepts 100,000 to 109,999 bytes shown out of 393,216, so the transfer has
		// reached the hold point.
		assertTrue("progress: " + message(), host.runUntil(() -> message().matches(".*: 10[0-9],[0-9]* of 393,216 bytes.*"), 5000));
		server.holdAt = -1;
		waitFor(STATE_PREPARING);
		assertDownloaded(save);

		// the preparing screen counts ten seconds, then the files are checked and the game starts
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		host.press(STATE_AIRMAIL_PROMPT, ID_AIRMAIL_NO);
		assertTrue(host.runUntil(() -> host.content() instanceof GameContainer && host.activity.engineReady, 10000));
		// A single request for the pack shows it was fetched once, whole, and not file by file.
		assertEquals(Arrays.asList("GET " + PACK_URL_NAME), server.requests);
		host.finish();

		// Emptying the log lets the second start be judged alone: zero requests means the files on
		// disk were accepted.
		server.requests.clear();
		host = Host.start();
		host.press(STATE_PLAY_OR_DELETE, ID_PLAY);
		assertTrue(host.runUntil(() -> host.content() instanceof GameContainer && host.activity.engineReady, 10000));
		assertEquals(0, server.requests.size());
	}

	@Test
	public void sdCardChoiceDownloadsToExternalStorage()
	{
		host = Host.start();
		host.press(STATE_SELECT_DEST, ID_SD_CARD);
		waitFor(STATE_PREPARING);
		// SD card choice puts the files in the external data dir, and none of them in the private
		// save dir.
		assertDownloaded(new File(FileUtils.getExternalDataDir()));
		assertFalse(new File(save, NAMES[0]).exists());
	}

	@Test
	public void partialFileIsResumedWithRange() throws IOException
	{
		// With 100000 bytes already kept, the resume must ask for bytes=100000- and append the
		// rest.
		putPartial(100000);
		host = Host.start();
		host.press(STATE_RESUME, ID_RESUME);
		waitFor(STATE_PREPARING);
		assertEquals(Arrays.asList("GET " + PACK_URL_NAME + " bytes=100000-"), server.requests);
		assertDownloaded(save);
	}

	@Test
	public void resumeRefusedByServerStartsOverFromZero() throws IOException
	{
		// a 200 reply to the Range request carries the whole pack: it must not be appended
		server.ignoreRange = true;
		// The kept 200000 bytes must be dropped: assertDownloaded would fail if the whole reply
		// were appended to them.
		putPartial(200000);
		host = Host.start();
		host.press(STATE_RESUME, ID_RESUME);
		waitFor(STATE_PREPARING);
		assertEquals(Arrays.asList("GET " + PACK_URL_NAME + " bytes=200000-"), server.requests);
		assertDownloaded(save);
	}

	@Test
	public void interruptedMainFileIsResumedCheckedThenTheSpecialFilesFollow() throws IOException
	{
		// an earlier run kept part of the main data file and marked the download complete
		byte[] main = new byte[(int) GameLet.resFileSize];
		new Random(3).nextBytes(main);
		Files.write(new File(served, GameLet.dataFileName).toPath(), main);
		// Only the first 30000 bytes are kept, so the resume asks for bytes=30000- of the main
		// data file.
		Files.write(new File(save, GameLet.dataFileName).toPath(), Arrays.copyOf(main, 30000));
		Files.write(new File(save, "dlstatus.dat").toPath(), new byte[] { 1 });
		// The static checksum is set to the CRC of this test's random file so the check passes,
		// and it is restored in the finally block so later tests see the old value.
		long checksum = GameLet.resFileChecksum;
		CRC32 crc = new CRC32();
		crc.update(main);
		GameLet.resFileChecksum = crc.getValue();
		try
		{
			host = Host.start();
			host.press(STATE_RESUME, ID_RESUME);
			// the checked main file hands on to the file test, which finds no special files yet
			waitFor(STATE_SELECT_DEST);
			// The request log shows the main file was resumed from 30000 before the destination
			// screen came up.
			assertEquals(Arrays.asList("GET /" + GameLet.dataFileName + " bytes=30000-"), server.requests);
			host.press(STATE_SELECT_DEST, ID_PHONE_MEMORY);
			waitFor(STATE_PREPARING);
			assertDownloaded(save);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			host.press(STATE_AIRMAIL_PROMPT, ID_AIRMAIL_NO);
			assertTrue(host.runUntil(() -> host.content() instanceof GameContainer, 10000));
		}
		finally
		{
			GameLet.resFileChecksum = checksum;
		}
	}

	@Test
	public void serverDownShowsErrorAndRetryCompletes() throws IOException
	{
		// With no server listening, the download fails to connect and the error state names that
		// cause.
		server.stop();
		host = Host.start();
		host.press(STATE_SELECT_DEST, ID_PHONE_MEMORY);
		waitFor(STATE_ERROR);
		assertEquals(app.getString(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_FAILED), message());

		// A new server over the same folder brings the pack back before Retry is pressed.
		server = new ResourceServer(served);
		server.start();
		host.press(STATE_ERROR, ID_RETRY_ERROR);
		// nothing was fetched, so the destination is asked again
		host.press(STATE_SELECT_DEST, ID_PHONE_MEMORY);
		waitFor(STATE_PREPARING);
		assertDownloaded(save);
	}

	@Test
	public void backCancelsKeepingThePartialFile()
	{
		server.holdAt = 100000;
		host = Host.start();
		host.press(STATE_SELECT_DEST, ID_PHONE_MEMORY);
		// The partial first file on disk proves bytes arrived before BACK is sent.
		assertTrue(host.runUntil(() -> new File(save, NAMES[0]).length() >= 100000, 10000));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// BACK is sent as a down then an up event, as a key press reaches the activity.
		host.activity.dispatchKeyEvent(back);
		host.activity.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
		// While the hold keeps the transfer open, the screen shows the wait message until the
		// cancel takes effect.
		assertTrue(host.runUntil(() -> app.getString(R.string.IDS_PLEASE_WAIT).equals(message()), 2000));
		server.holdAt = -1;
		waitFor(STATE_ERROR);
		assertEquals(app.getString(R.string.IDS_DOWNLOAD_CANCELLED_BY_USER), message());
		long kept = new File(save, NAMES[0]).length();
		// The kept file must be strictly between empty and full size: the cancel kept what arrived
		// and did not finish.
		assertTrue("partial " + kept, kept > 0 && kept < SIZES[0]);
	}

	@Test
	public void packSentWithoutLengthIsTaken() throws IOException
	{
		// a server that streams the pack in chunks names no content-length, so no size is checked
		server.stop();
		// Binding the port ResourceServer uses lets the app's usual URL reach this server instead.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", ResourceServer.DEFAULT_PORT), 0);
		// A response length of 0 in sendResponseHeaders makes the JDK server send the body
		// chunked, with no Content-Length header.
		chunked.createContext(PACK_URL_NAME, x -> { x.sendResponseHeaders(200, 0); x.getResponseBody().write(pack); x.close(); });
		chunked.start();
		try
		{
			host = Host.start();
			host.press(STATE_SELECT_DEST, ID_PHONE_MEMORY);
			waitFor(STATE_PREPARING);
			assertDownloaded(save);
		}
		finally
		{
			chunked.stop(0);
		}
	}

	@Test
	public void packOfWrongSizeIsRefused() throws IOException
	{
		// One extra byte makes the served pack longer than the sum of SIZES, which the download
		// must refuse.
		Files.write(new File(served, PACK_URL_NAME.substring(1)).toPath(), Arrays.copyOf(pack, pack.length + 1));
		host = Host.start();
		host.press(STATE_SELECT_DEST, ID_PHONE_MEMORY);
		waitFor(STATE_ERROR);
		assertEquals(String.format(app.getString(R.string.IDS_DOWNLOAD_FAILED_BAD_SIZE), app.getString(R.string.app_name),
			GameLet.instance.versionString), message());
		// The refused pack left no special file behind.
		assertFalse(new File(save, NAMES[0]).exists());
	}

	@Test
	public void finishedWhilePausedNotifies()
	{
		// Holding at 0 keeps the transfer from finishing until the activity is paused, so
		// completion happens in the background.
		server.holdAt = 0;
		host = Host.start();
		host.press(STATE_SELECT_DEST, ID_PHONE_MEMORY);
		host.controller.pause();
		server.holdAt = -1;
		assertTrue(host.runUntil(() -> screen().downloadComplete, 10000));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(app.getString(R.string.IDS_NOTIFICATION_DOWNLOAD_SUCCESS_SHORT),
			shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString());
	}

	// ----------------------------------------------------------------------------------------

	/** The first bytes of the pack in the first special file, beside the data file's placeholder. */
	private void putPartial(int bytes) throws IOException
	{
		// A one-byte placeholder for the main data file sits beside the partial special file.
		Files.write(new File(save, GameLet.dataFileName).toPath(), new byte[1]);
		Files.write(new File(save, NAMES[0]).toPath(), Arrays.copyOf(pack, bytes));
	}

	private void assertDownloaded(File folder)
	{
		// Walks the files in table order, comparing file i with pack[offset, offset + SIZES[i]);
		// with sizes 10 and 20, file 0 gets bytes 0 to 9 and file 1 gets bytes 10 to 29.
		int offset = 0;
		for (int i = 0; i < NAMES.length; i++)
		{
			byte[] got;
			try
			{
				got = Files.readAllBytes(new File(folder, NAMES[i]).toPath());
			}
			catch (IOException e)
			{
				// A missing file fails the test with its name rather than an IOException.
				throw new AssertionError(NAMES[i] + " missing", e);
			}
			assertArrayEquals(NAMES[i], Arrays.copyOfRange(pack, offset, offset + SIZES[i]), got);
			offset += SIZES[i];
		}
	}

	/** The download screen the window shows, if it does. */
	private ResFileDownloadView screen()
	{
		// The download view is found only while the window's content is an Ads container;
		// otherwise null.
		return host.content() instanceof Ads ? ((Ads) host.content()).downloadView : null;
	}

	/** The message text shown on the screen. */
	private String message()
	{
		if (screen() == null)
			return null;
		// The first TextElement that is not an AdElement is the message; with no screen or no such
		// widget this returns null.
		for (Object w : screen().widgets)
			if (w instanceof TextElement && !(w instanceof AdElement))
				return ((TextElement) w).text;
		return null;
	}

	private void waitFor(int state)
	{
		// The failure text shows the state and message reached, which helps when the 20 s wait
		// runs out.
		assertTrue("state " + state + ", at " + (screen() == null ? "none" : screen().state + ": " + message()),
			host.runUntil(() -> screen() != null && screen().state == state, 20000));
	}
}
