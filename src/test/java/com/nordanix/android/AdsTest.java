/*
 * Robolectric tests that drive ads, featured offers, install tracking and analytics through
 * GluJNICallback as the native game calls them, then check views, started intents, files and logs.
 * After a call, the Host is stepped one frame so posted work runs, and join waits for the
 * background threads that fetch data. Static state survives between tests, so tearDown clears the
 * offer fields and the analytics test measures its counter relative to the value it finds.
 */
package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import com.flurry.android.AppCircle;
import com.google.ads.GoogleAdView;
import com.nordanix.stub.Host;
import com.nordanix.stub.ResourceServer;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Ads, offers, analytics and install tracking, called as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	/**
	 * Set by each test; tearDown finishes it if it is still running.
	 */
	private Host host;

	@After
	public void tearDown()
	{
		if (host != null)
			host.finish();
		// The stand-ins keep their statics between tests.
		com.tapjoy.l.currencyName = null;
		com.tapjoy.l.featuredApp = null;
	}

	/** adEvent as the game calls it, then one frame so the posted work runs. */
	private int ad(int cmd, int arg)
	{
		int r = GluJNICallback.adEvent(cmd, arg, null);
		host.step();
		return r;
	}

	private static int tapjoy(int op, int value)
	{
		return GluJNICallback.tapjoyEvent(op, value, null, null);
	}

	private static View slot(int i)
	{
		// The index is the slot in the overlay group; slot 1 holds the banner and slots 2 to 4
		// appear together with the large ad.
		return GluCanvasOverlayGroup.instance.views.elementAt(i).view;
	}

	/** A finger on the middle of the view, through the window as a user's touch comes. */
	private void press(View v)
	{
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Taps through the decor view at window coordinates so the event is dispatched as a real
		// touch; a 320x50 view at (10, 400) is tapped at (170, 425).
		Host.tap(host.activity.getWindow().getDecorView(), at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
		host.step();
	}

	/** Waits for the threads of the type, or of the class the type encloses. */
	private static void join(Class<?> type) throws InterruptedException
	{
		// Inner and anonymous threads are matched through their enclosing class; each join waits
		// at most 10 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (type.isInstance(t) || t.getClass().getEnclosingClass() == type)
				t.join(10000);
	}

	@Test
	public void adCommandsShowTheBannerAndTheLargeAdAndCloseHidesIt()
	{
		host = Host.enterGame();
		View banner = slot(1);
		ad(7, 3);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(com.google.ads.v.FORMAT_320x50, ((GoogleAdView) banner).lastRequest.format);
		// x in the high 16 bits, y in the low: (10 << 16) | 400 moves the banner to left 10, top
		// 400.
		ad(1, (10 << 16) | 400);
		assertEquals(10, banner.getLeft());
		assertEquals(400, banner.getTop());
		assertEquals(FileUtils.scaleTo320(50), banner.getHeight());

		// Command 7 with 7 hides the banner and shows slots 2 to 4, with the 300x250 request in
		// slot 3.
		ad(7, 7);
		GoogleAdView large = (GoogleAdView) slot(3);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		for (int i = 2; i <= 4; i++)
			assertEquals(View.VISIBLE, slot(i).getVisibility());
		assertEquals(com.google.ads.v.FORMAT_300x250, large.lastRequest.format);
		// ad(6, 0) reads back 7 while the large ad shows, and 1 once it is closed; ad(9, 0) goes
		// from 0 to 1.
		assertEquals(7, ad(6, 0));
		assertEquals(0, ad(9, 0));

		// A tap on slot 4 hides all three large-ad slots.
		press(slot(4));
		for (int i = 2; i <= 4; i++)
			assertEquals(View.INVISIBLE, slot(i).getVisibility());
		assertEquals(1, ad(6, 0));
		assertEquals(1, ad(9, 0));
	}

	/** Keeps the text drawn on it. */
	static class TextCanvas extends Canvas
	{
		final List<String> texts = new ArrayList<>();

		TextCanvas(Bitmap b)
		{
			super(b);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint)
		{
			texts.add(text);
			// Still draws, so the bitmap's pixels can be checked as well as the text.
			super.drawText(text, x, y, paint);
		}
	}

	@Test
	public void anIncentiveOfferShowsInTheBannerWithTextAndIconAndATapOpensIt() throws Exception
	{
		File dir = Files.createTempDirectory("offer").toFile();
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(dir, "icon.png")))
		{
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Serves the icon file to the offer on a local port, which matches the URLs below.
		ResourceServer server = new ResourceServer(dir, 18093);
		server.start();
		com.tapjoy.l.currencyName = "Stars";
		com.tapjoy.l.pointTotal = 40;
		com.tapjoy.l.featuredApp = new com.tapjoy.FeaturedApp("Moon Miner", "0.99", 25,
			"http://127.0.0.1:18093/icon.png", "http://127.0.0.1:18093/offer", 3);
		try
		{
			host = Host.enterGame();
			// The game starts Tapjoy: the points are fetched and the featured offer asked for.
			tapjoy(16, 0);
			host.step();
			join(TapjoyConnectThread.class);
			join(com.tapjoy.l.class);
			assertEquals(40, tapjoy(3, 0));
			// The string comes back NUL-terminated, as the native side reads it.
			assertEquals("Stars\0", new String(GluJNICallback.tapjoyGetString(0)));
			assertEquals(1, tapjoy(4, 0));
			assertEquals(40, tapjoy(8, 0));
			assertEquals(0, tapjoy(3, 0));
		}
		finally
		{
			// Stopped in finally so a failed assertion does not leave the port bound.
			server.stop();
		}

		// A spec that puts the incentive network first; the next update switches to the ready offer.
		Hashtable<Integer, CountFlag> spec = new Hashtable<>();
		// Network 4 at 100 percent, so the next update picks the ready incentive offer.
		spec.put(4, new CountFlag(100, true));
		AdManager.setPercentages(spec);
		ad(8, 16);
		ad(7, 3);
		FeaturedAppView banner = (FeaturedAppView) slot(1);
		assertSame(IncentiveAdController.instance.tapjoyAd, banner);
		assertSame(GluCanvasOverlayGroup.instance, banner.getParent());
		assertEquals(View.VISIBLE, banner.getVisibility());

		Bitmap drawn = Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888);
		TextCanvas canvas = new TextCanvas(drawn);
		banner.draw(canvas);
		// The text is built from the offer: 25 points, the currency name, the app name and the
		// price.
		assertTrue(canvas.texts.toString(), canvas.texts.containsAll(List.of("Earn 25 points with Stars", "Reward: Moon Miner", "$0.99")));
		// The icon sits at the banner's left.
		assertEquals(Color.RED, drawn.getPixel(banner.icon.getBounds().left + 1, banner.icon.getBounds().top + 1));

		press(banner);
		Intent opened = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1:18093/offer", opened.getDataString());
	}

	@Test
	public void appCircleOpCodesReachTheInstallsAndAFailedCountKeepsCountsAndLastSeen() throws Exception
	{
		host = Host.start();
		// Seeded with a known long, which must be unchanged once the failed count has been
		// handled.
		File facd = new File(FileUtils.getEtcDir() + "facd");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(facd)))
		{
			out.writeLong(1234567890123L);
		}
		// A build with AppCircle: its install tracking starts as GameLet starts it. The install
		// count request goes to the outside host, which this closed network cannot reach.
		BuildSettings.appCircleEnabled = true;
		AppCircleInstalls.instance.start();
		// Waits for the install-count request to fail before reading the counts.
		join(WorkerThread.class);
		assertEquals(0, tapjoy(20, 0));
		assertEquals(0, tapjoy(14, 0));
		assertEquals(0, tapjoy(3, 0));
		assertEquals(0, tapjoy(15, 0));
		assertEquals(0, tapjoy(22, 0));
		try (DataInputStream in = new DataInputStream(new FileInputStream(facd)))
		{
			assertEquals(1234567890123L, in.readLong());
		}

		// tapjoyEvent 6 reads 1, and op 1 opens the catalog, logged as shown.
		assertEquals(1, tapjoy(6, 0));
		tapjoy(1, 0);
		assertEquals("catalog OPEN_spacebros", AppCircle.log.lastElement());
	}

	@Test
	public void theActivityStopsOnTheLoadingScreenAndAnalyticsSessionsFollowIt()
	{
		// Taken before the start because the counter is static; starting must add exactly one
		// report.
		int reports = com.sponsorpay.sdk.android.advertiser.c.reports;
		com.flurry.android.v.log.clear();
		host = Host.start();
		assertEquals(reports + 1, com.sponsorpay.sdk.android.advertiser.c.reports);
		assertTrue(host.content() instanceof GameSurfaceView);
		host.controller.pause().stop();
		// Stopping ends the first analytics session, and restarting begins a second one.
		host.controller.restart().resume();
		// The native side passes NUL-terminated byte arrays for names and a char array for the
		// value.
		GluJNICallback.analyticsEvent("LEVEL_DONE\0".getBytes(), 3, "level\0".getBytes(), "5".toCharArray());
		host.finish();
		// Cleared so tearDown does not finish the host a second time.
		host = null;

		List<String> log = new ArrayList<>();
		String event = "";
		for (Object o : com.flurry.android.v.log)
		{
			String line = o.toString();
			if (line.startsWith("start ") || line.equals("end"))
				log.add(line);
			else if (line.startsWith("LEVEL_DONE"))
			{
				log.add("LEVEL_DONE");
				event = line;
			}
		}
		// Session starts and ends wrap the event, which falls in the second session.
		assertEquals(List.of("start YOUR_FLURRY_API_KEY", "end", "start YOUR_FLURRY_API_KEY", "LEVEL_DONE", "end"), log);
		assertTrue(event, event.contains("value=3") && event.contains("level=5"));
	}
}
