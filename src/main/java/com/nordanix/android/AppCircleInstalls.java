/*
 * Counts incentivized installs for this device: a fetch requests the install list over HTTPS,
 * parses it, and counts entries stamped at or after the last acknowledged timestamp. start loads
 * that timestamp from a file and begins the first fetch through a WorkerThread, and a failed fetch
 * arms a 10-second retry that tickFetchTimer counts down. The game reads and acknowledges counts
 * through dispatch op codes; committing moves new installs into a pending count and advances and
 * saves the last-seen timestamp. A separate countdown loads a banner ad into the shared incentive
 * ad record.
 */
package com.nordanix.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.Vector;

public class AppCircleInstalls
{
	/**
	 * Set by the constructor; dispatch works through it, so an object must exist before any
	 * dispatch call while the feature is enabled.
	 */
	public static AppCircleInstalls instance = null;
	

	private boolean fetchSucceeded = false;
	private boolean fetchComplete = false;

	private int pendingInstalls = 0;
	private int newInstalls = 0;
	private int totalInstalls = 0;
	private long latestTimestamp = Long.MIN_VALUE + 1;

	/**
	 * Installs stamped at or after this value count as new; it is loaded from and saved to the
	 * file read by loadLastSeen.
	 */
	private long lastSeenTimestamp = Long.MIN_VALUE + 1;
	
	/**
	 * Milliseconds left before a retry fetch, or UNUSED when no retry is armed.
	 */
	private int fetchTimer = UNUSED;
	private Thread fetchThread = null;
		
	/**
	 * Starts at 0 rather than UNUSED, so the first tickBannerTimer call loads a banner at once.
	 */
	private int bannerTimer = 0;
	private long bannerAdId = 0;

	private final static int UNUSED = 16435934;
	
	
	public AppCircleInstalls()
	{
		instance = this;
	} // AppCircleInstalls
	

	/**
	 * Maps an op code from the game to one action or query; ops not listed here, and every op
	 * while the feature is disabled, return 0.
	 */
	public static int dispatch(final int op, final int valueIn, final byte[] byteValue, final char[] charValue)
	{
		if (AppCircleInstalls.isDisabled())
		{
			return 0;
		} // if
		
		
		if (op == 1)
		{
			instance.logOpenEvent();
		}
		else if (op == 3)
		{
			return instance.getInstallCount(true);
		}
		else if (op == 4)
		{
			return instance.commitInstallCount() ? 1 : 0;
		}
		else if (op == 5)
		{
			instance.tickFetchTimer(valueIn);
		}
		else if (op == 6)
		{
			return 1;
		}
		else if (op == 7)
		{
			return 0;
		}
		else if (op == 8)
		{
			// Op 8 peeks at the pending count, while op 23 below returns it and resets it to 0.
			return instance.takeNewInstallCount(false);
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
			return instance.getTotalInstalls();
		}
		else if (op == 18)
		{
			return 0;
		}
		else if (op == 20)
		{
			return instance.fetchComplete ? 1 : 0;
		}
		else if (op == 21)
		{
			 instance.fetchComplete = false;
		}
		else if (op == 22)
		{
			return (instance.getInstallCount(false) == 0) ? 0 : 1;
		}
		else if (op == 23)
		{
			return instance.takeNewInstallCount(true);
		}

		return 0;
	} // dispatch

	
	final void fetchInstalls(final boolean preferJson)
	{
		try
		{
			final String urlString = "https://api.flurry.com/rewards/Installs?apiAccessCode=YOUR_API_ACCESS_CODE&apiKey=YOUR_API_KEY&UDID=" + GameLet.instance.deviceUdid + "&phoneIdPrefix=AND";

			// the query holds the access credentials, so only the address is logged
			GameDebug.logPair("GluGame/GluFlurryAppCircle", "URL=" + urlString.substring(0, urlString.indexOf('?')));
		
			final HttpURLConnection conn = FileUtils.openConnection(urlString, 0);
			
			conn.addRequestProperty("accept", preferJson ? "application/json" : "application/xml");
			
			final int responseCode = conn.getResponseCode();

			GameDebug.logPair("GluGame/GluFlurryAppCircle", "Response code: " + responseCode);
			GameDebug.logPair("GluGame/GluFlurryAppCircle", "Response message: " + conn.getResponseMessage());
			GameDebug.logPair("GluGame/GluFlurryAppCircle", "Response method: " + conn.getRequestMethod());
			
			final byte[] responseBlock = FileUtils.readResponseBody(conn, responseCode, true);
							
			// A missing body is turned into an exception so it reaches the catch below and arms
			// the retry timer.
			if (responseBlock == null)
			{
				GameDebug.logPair("GluGame/GluFlurryAppCircle", "error calling GluFlurryAppCircle.doInit()");
				throw new Exception();
			} // if

			final String responseText = new String(responseBlock);
			
			GameDebug.logPair("GluGame/GluFlurryAppCircle", "contents: " + responseText);

			final SettingsStore hash = FileUtils.parseMixedHash(responseText);
			
			// Counts are rebuilt from scratch on every fetch, while latestTimestamp keeps its
			// highest value across fetches.
			totalInstalls = 0;
			newInstalls = 0;
		
			// The parsed key may hold a list of entries or a single store; both branches apply the
			// same counting rules to each entry.
			if (hash.hasList("incentivizedInstall"))
			{
				// notice the list
				final Vector list = hash.getList("incentivizedInstall");
				
				if (list != null)
				{
					for (int i = 0; i < list.size(); i++)
					{
						final String timestampString = ((SettingsStore)list.elementAt(i)).getString("installTimestamp");

						// Stays true when the timestamp is missing or not a long, so that entry is
						// logged and left out of both counts.
						boolean error = true;
						
						if (timestampString != null)
						{
							try
							{
								final long timestamp = Long.parseLong(timestampString);
								totalInstalls++;
								
								// Example: with lastSeenTimestamp 1001, an entry at 1000 counts
								// only toward the total and one at 1001 also counts as new.
								if (lastSeenTimestamp <= timestamp)
								{
									newInstalls++;
								}
							
								if (latestTimestamp < timestamp)
								{
									latestTimestamp = timestamp;
								}
							
								error = false;
							} // try
							catch (final Exception exception)
							{
							} // catch
						} // if
						
						if (error)
						{
							GameDebug.logPair("GluGame/GluFlurryAppCircle", "ERROR: Expected long for installTimestamp but got: " + timestampString);
						} // if
					} // for
				} // if
			} // if
			else if (hash.hasStore("incentivizedInstall"))
			{
				// notice the store
				final SettingsStore store = hash.getStore("incentivizedInstall");
				final String timestampString = store.getString("installTimestamp");
				
				boolean error = true;
						
				if (timestampString != null)
				{
					try
					{
						final long timestamp = Long.parseLong(timestampString);
						totalInstalls++;
								
						if (lastSeenTimestamp <= timestamp)
						{
							newInstalls++;
						}
						
						latestTimestamp = timestamp;
							
						error = false;
					} // try
					catch (final Exception exception)
					{
					} // catch
				} // if
						
				if (error)
				{
					GameDebug.logPair("GluGame/GluFlurryAppCircle", "ERROR: Expected long for installTimestamp but got: " + timestampString);
				} // if
			} // else if
			else
			{
				GameDebug.logPair("GluGame/GluFlurryAppCircle", "User has no AppCircle installs -- yet!");
			} // else
			
			// install counts are reported doubled
			totalInstalls *= 2;
			newInstalls *= 2;
		
			// Reached only when no exception occurred, so a failed fetch leaves both flags as they
			// were.
			fetchComplete = true;
			fetchSucceeded = true;
		} // try
		catch (final Exception exception)
		{
			// Retry in 10 seconds; tickFetchTimer counts this down and calls startFetch once it
			// reaches 0 or below.
			fetchTimer = 10000;
		} // catch
		
		// Clearing the thread lets startFetch begin another fetch; while it is set, startFetch
		// does nothing.
		fetchThread = null;
	} // fetchInstalls
	
	
	public static boolean isDisabled()
	{
		return !BuildSettings.appCircleEnabled;
	}
	

	private void startFetch()
	{
		if (fetchThread == null)
		{
			fetchComplete = false;
			fetchThread = new WorkerThread(this);
			fetchThread.start();
		} // if
	} // startFetch
	

	/**
	 * When the file is missing or unreadable, lastSeenTimestamp keeps its current value, which at
	 * first start is the near-minimum initial one.
	 */
	private void loadLastSeen()
	{
		final File file = new File(FileUtils.getEtcDir() + "facd");

		FileInputStream fis = null;

		if (file.exists())
		{
			try
			{
				fis = new FileInputStream(file);

				lastSeenTimestamp = FileUtils.readLong(fis);
			} // try
			catch (final Exception exception)
			{
				// ok
			} // catch
		} // if

		if (fis != null)
		{
			try
			{
				fis.close();
			} // try
			catch (final Exception exception)
			{
			} // catch
		} // if
	} // loadLastSeen

	private void saveLastSeen() {
		final File file = new File(FileUtils.getEtcDir() + "facd");

		FileOutputStream stream = null;

		try {
			stream = new FileOutputStream(file, false);

			FileUtils.writeLong(stream, lastSeenTimestamp);
		} // try
		catch (final Exception exception) {
		} // catch

		if (stream != null) {
			try {
				stream.close();
			} // try
			catch (final Exception exception) {
			} // catch
		} // if
	} // saveLastSeen

	public int getInstallCount(final boolean force) {
		// the flag is not used
		return newInstalls;
	} // getInstallCount

	/**
	 * Analytics starts in both branches; only the enabled path loads the saved timestamp and
	 * starts the first fetch.
	 */
	public void start() {
		if (AppCircleInstalls.isDisabled()) {
			Analytics.start(GameLet.instance);
		}
		else {
			loadLastSeen();

			com.flurry.android.v.a("com.nordanix.android.LAUNCH_FLURRY_CATALOG");
			com.flurry.android.v.b();

			Analytics.start(GameLet.instance);

			startFetch();
		}
	} // start

	/**
	 * Example: after a failed fetch, three ticks of 4000 ms take the timer from 10000 to 6000,
	 * 2000 and -2000, and the third tick starts the fetch and disarms the timer.
	 */
	public void tickFetchTimer(final int ms) {
		if (fetchTimer != UNUSED) {
			fetchTimer -= ms;

			if (fetchTimer <= 0) {
				startFetch();
				fetchTimer = UNUSED;
			} // if
		} // if
	} // tickFetchTimer

	public int getTotalInstalls() {
		return totalInstalls;
	} // getTotalInstalls

	/**
	 * Returns the count handed over by the last commit; reset true clears it so the same installs
	 * are not taken twice.
	 */
	public int takeNewInstallCount(final boolean reset) {
		final int count = pendingInstalls;

		if (reset) {
			pendingInstalls = 0;
		} // if

		return count;
	} // takeNewInstallCount

	public void tickBannerTimer(final int ms) {
		if (bannerTimer != UNUSED) {
			bannerTimer -= ms;

			if (bannerTimer <= 0) {
				bannerTimer = UNUSED;
				loadBannerAd();
			} // if
		} // if
	} // tickBannerTimer

	public void logOpenEvent() {
		com.flurry.android.v.a().a(GameLet.instance, "OPEN_spacebros");
	} // logOpenEvent

	/**
	 * Example: if the latest fetched timestamp is 1000 and newInstalls is 4, pendingInstalls
	 * becomes 4, newInstalls 0 and lastSeenTimestamp 1001, so the next fetch treats only later
	 * installs as new.
	 */
	public boolean commitInstallCount() {
		pendingInstalls = newInstalls;
		newInstalls = 0;
		lastSeenTimestamp = latestTimestamp + 1;
		saveLastSeen();
		return true;
	} // commitInstallCount

	/**
	 * On success copies the ad's fields into the shared incentive ad record and keeps its id for
	 * logAdEvent; on failure arms a 10-second retry through tickBannerTimer.
	 */
	public void loadBannerAd() {
		com.flurry.android.v.a().b("");
		com.flurry.android.v.a().a(false);

		final com.flurry.android.ad adInfo = com.flurry.android.v.a().a("AD_spacebros");

		if (adInfo != null) {
			GameDebug.logPair("GluGame/GluFlurryAppCircle", "Able to create Flurry banner ad for: " + adInfo.b());

			bannerAdId = adInfo.a();
			IncentiveAdController.instance.tapjoyAd.setImageData(FileUtils.toNullTerminatedChars(adInfo.d()));
			IncentiveAdController.instance.tapjoyAd.setImageUrl("unused");
			IncentiveAdController.instance.tapjoyAd.setTitle(adInfo.b());
			IncentiveAdController.instance.tapjoyAd.setWhatToGet(adInfo.c());
			IncentiveAdController.instance.tapjoyAd.setAdId(-1);
			IncentiveAdController.instance.tapjoyAd.setImageSize(adInfo.e().b(), adInfo.e().a());
			IncentiveAdController.instance.tapjoyAd.setClickUrl("unused");
			IncentiveAdController.instance.tapjoyAd.setAdType(5);
			IncentiveAdController.instance.tapjoyAd.setTrackingUrl("unused");
		}
		else {
			GameDebug.logPair("GluGame/GluFlurryAppCircle", "Failed to get Flurry banner ad...");
			bannerTimer = 10000;
		} // else
	} // loadBannerAd

	public void logAdEvent() {
		com.flurry.android.v.a().a(GameLet.instance, bannerAdId);
	} // logAdEvent
} // class AppCircleInstalls
