package com.nordanix.android;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Tapjoy offers: fills the incentive banner (IncentiveAdController.tapjoyAd) with the featured
 * offer or the display banner, opens the offer wall, and counts the points the player earned there.
 * The game reaches it through tapjoyEvent with the op codes AppCircleInstalls answers when AppCircle
 * replaces Tapjoy; points take the place of installs.
 */
public class TapjoyAdapter implements com.tapjoy.o
{
	public static TapjoyAdapter instance = null;

	/**
	 * Set by TapjoyConnectThread once it starts; fetchThread is cleared when it ends.
	 */
	boolean connectStarted = false;
	Thread fetchThread = null;
	
	private boolean fetchSucceeded = false;
	private boolean fetchComplete = false;
	
	private String currencyName = null;
	private int pointTotal = 0;
	private int newPoints = 0;
	private int pendingPoints = 0;
	/**
	 * The point total the player was already credited for, kept in save/tapjoy.dat.
	 */
	private int seenTotal = 0;
	
	/**
	 * The retry timer starts out stopped.
	 */
	private int fetchTimer = UNUSED;
	
	/**
	 * Sentinel marking the retry timer as stopped, as in AppCircleInstalls.
	 */
	private final static int UNUSED = 16435934;
	
	
	public TapjoyAdapter()
	{
		instance = this;
		loadSeenTotal();
	} // TapjoyAdapter
	
	
	public static void reset()
	{
		// Only the reference is dropped; afterwards every handleEvent returns 0.
		instance = null;
	} // reset
	
	
	/**
	 * Native entry point keyed by op code; unknown codes and a build without Tapjoy return 0.
	 */
	public static int handleEvent(final int op, final int valueIn, final byte[] byteValue, final char[] charValue)
	{
		// Here even the ops that otherwise always answer 1 return 0.
		if (!BuildSettings.tapjoyEnabled || instance == null)
		{
			return 0;
		} // if
		
		if (op == 1)
		{
			com.tapjoy.l.a().showOffers(GameLet.instance);
		}
		else if (op == 3)
		{
			// Reading the new points leaves them in place; op 4 moves them.
			return instance.newPoints;
		}
		else if (op == 4)
		{
			instance.commitPoints();
			return 1;
		}
		else if (op == 5)
		{
			instance.tickFetchTimer(valueIn);
		}
		else if (op == 6)
		{
			// Always answers 1 while Tapjoy is enabled and an instance exists.
			return 1;
		}
		else if (op == 8)
		{
			return instance.pendingPoints;
		}
		else if (op == 9)
		{
			instance.startFetch();
		}
		else if (op == 14)
		{
			return instance.fetchSucceeded ? 1 : 0;
		}
		else if (op == 15)
		{
			return instance.pointTotal;
		}
		else if (op == 16)
		{
			// init, onPause and onStop run on the UI thread as GameMessageHandler messages 16-18.
			GameLet.instance.postMessage16();
		}
		else if (op == 17)
		{
			GameLet.instance.postMessage17();
		}
		else if (op == 18)
		{
			GameLet.instance.messageHandler.sendEmptyMessage(18);
		}
		else if (op == 20)
		{
			return instance.fetchComplete ? 1 : 0;
		}
		else if (op == 21)
		{
			// Clearing the flag lets op 20 tell when the next fetch ends.
			instance.fetchComplete = false;
		}
		else if (op == 22)
		{
			// 1 while any uncredited points are waiting, with no count.
			return (instance.newPoints == 0) ? 0 : 1;
		}
		else if (op == 23)
		{
			// Each committed amount is handed out once; a second op 23 gives 0.
			final int count = instance.pendingPoints;
			instance.pendingPoints = 0;
			return count;
		}
		
		return 0;
	} // handleEvent
	
	
	/**
	 * Native tapjoyGetString: the name of the currency the points are counted in, null-terminated
	 * (empty before the first answer).
	 */
	public static char[] fetchEventChars(final int cmd)
	{
		// Before the first answer the name is empty, giving a lone terminator.
		final String name = (instance == null || instance.currencyName == null) ? "" : instance.currencyName;
		return FileUtils.toNullTerminatedChars(name);
	} // fetchEventChars
	
	
	/**
	 * Message 16: connects once and fetches the points, and asks for the first offer and banner.
	 */
	public void init()
	{
		// connectStarted is set by the thread, so once a fetch has started, init no longer starts
		// another.
		if (!connectStarted)
		{
			startFetch();
		} // if
		requestFeaturedApp();
		requestDisplayAd();
	} // init
	
	
	public void onPause()
	{
		com.tapjoy.l.a().pauseSession();
	} // onPause
	
	
	public void onStop()
	{
		com.tapjoy.l.a().endSession();
	} // onStop
	
	
	/**
	 * Asks for a new featured offer; the answer comes to getFeaturedAppResponse.
	 */
	public void requestFeaturedApp()
	{
		com.tapjoy.l.a().getFeaturedApp(this);
	} // requestFeaturedApp
	
	
	/**
	 * Asks for a new display banner; the answer comes to getDisplayAdResponse.
	 */
	public void requestDisplayAd()
	{
		com.tapjoy.l.a().getDisplayAd(this);
	} // requestDisplayAd
	
	
	/**
	 * Does nothing while a fetch thread is still running.
	 */
	private void startFetch()
	{
		// A non-null fetchThread means a fetch is running; the thread clears it when it ends.
		if (fetchThread == null)
		{
			// The flag is cleared so op 20 reports the end of this fetch, not of an earlier one.
			fetchComplete = false;
			fetchThread = new TapjoyConnectThread(this);
			fetchThread.start();
		} // if
	} // startFetch
	
	
	private void tickFetchTimer(final int ms)
	{
		if (fetchTimer != UNUSED)
		{
			// With a 10000 ms wait and ticks of 33 ms the fetch starts on the 304th tick.
			fetchTimer -= ms;
			
			if (fetchTimer <= 0)
			{
				startFetch();
				// The timer stops even when startFetch did nothing because a fetch was still
				// running.
				fetchTimer = UNUSED;
			} // if
		} // if
	} // tickFetchTimer
	
	
	/**
	 * Moves the new points into the pending count and marks the total as credited.
	 */
	private void commitPoints()
	{
		// Replaces any pending count not yet taken by op 23.
		pendingPoints = newPoints;
		newPoints = 0;
		// With 50 credited and a total of 80, 30 points move over and 80 is now the credited
		// total.
		seenTotal = pointTotal;
		saveSeenTotal();
	} // commitPoints
	
	
	private static File getSeenFile()
	{
		return new File(FileUtils.getSaveDir() + "tapjoy.dat");
	} // getSeenFile
	
	
	/**
	 * A missing or unreadable file leaves the credited total at 0.
	 */
	private void loadSeenTotal()
	{
		final File file = getSeenFile();
		
		if (file.exists())
		{
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(file);
				// The file holds just this one int.
				seenTotal = FileUtils.readInt(fis);
			} // try
			catch (final Exception exception)
			{
				// ok
			} // catch
			
			try
			{
				if (fis != null)
				{
					fis.close();
				} // if
			} // try
			catch (final Exception exception)
			{
			} // catch
		} // if
	} // loadSeenTotal
	
	
	private void saveSeenTotal()
	{
		FileOutputStream stream = null;
		
		try
		{
			// false overwrites the file instead of appending to it.
			stream = new FileOutputStream(getSeenFile(), false);
			FileUtils.writeInt(stream, seenTotal);
		} // try
		catch (final Exception exception)
		{
		} // catch
		
		if (stream != null)
		{
			try
			{
				stream.close();
			} // try
			catch (final Exception exception)
			{
			} // catch
		} // if
	} // saveSeenTotal
	
	
	// com.tapjoy.o: the answers to the requests above ---------------------------------------
	
	public void getUpdatePoints(final String currencyName, final int pointTotal)
	{
		GameDebug.logWarning("Tapjoy points: " + pointTotal + " " + currencyName);
		
		this.currencyName = currencyName;
		// fetchSucceeded is never cleared, so op 14 stays 1 after the first success.
		this.pointTotal = pointTotal;
		// A total below the credited one (points spent elsewhere) gives no new points.
		newPoints = Math.max(0, pointTotal - seenTotal);
		
		// The offer banner names the currency its points are paid in.
		if (IncentiveAdController.instance != null)
		{
			IncentiveAdController.instance.tapjoyAd.setAppName(currencyName);
		} // if
		
		// Only a successful fetch sets this; a failure leaves it false and starts the retry timer.
		fetchComplete = true;
		fetchSucceeded = true;
	} // getUpdatePoints
	
	
	public void getUpdatePointsFailed(final String error)
	{
		GameDebug.logWarning("Tapjoy points failed: " + error);
		// Retries the fetch 10000 ms later through tickFetchTimer.
		fetchTimer = 10000;
	} // getUpdatePointsFailed
	
	
	public void getFeaturedAppResponse(final com.tapjoy.FeaturedApp app)
	{
		// Without the banner controller the offer has nowhere to go and is dropped.
		if (IncentiveAdController.instance == null)
		{
			return;
		} // if
		
		GameDebug.logWarning("Tapjoy featured app: " + app.name);
		
		final FeaturedAppView view = IncentiveAdController.instance.tapjoyAd;
		
		// The icon comes first: once the other fields are in, the offer counts as ready and is
		// drawn. A failed download gives setIcon no image, and it falls back to the generic one.
		final byte[] iconData = FileUtils.loadBytes(app.iconUrl, false);
		view.setIcon((iconData == null) ? new byte[0] : iconData, app.iconUrl);
		view.setTitle(app.name);
		// The offer's name fills both the title and the what-to-get line.
		view.setWhatToGet(app.name);
		view.setPrice(app.cost);
		view.setUrl(app.redirectUrl);
		view.setPoints(app.amount);
		view.setRewardCount(app.maxTimesToDisplay);
	} // getFeaturedAppResponse
	
	
	public void getFeaturedAppResponseFailed(final String error)
	{
		GameDebug.logWarning("Tapjoy featured app failed: " + error);
	} // getFeaturedAppResponseFailed
	
	
	public void getDisplayAdResponse(final Bitmap ad, final String clickUrl)
	{
		if (IncentiveAdController.instance != null)
		{
			// The banner is set even when ad is null.
			IncentiveAdController.instance.tapjoyAd.setNormalBanner(ad, clickUrl);
		} // if
	} // getDisplayAdResponse
	
	
	public void getDisplayAdResponseFailed(final String error)
	{
		GameDebug.logWarning("Tapjoy display ad failed: " + error);
	} // getDisplayAdResponseFailed
} // class TapjoyAdapter
