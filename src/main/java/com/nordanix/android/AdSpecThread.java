package com.nordanix.android;

import java.net.HttpURLConnection;
import java.util.Hashtable;

/**
 * Fetches the ad provider spec from the URL in the property Glu-Ad-Spec-URL and hands it to
 * AdManager.setPercentages in place of the default spec. The spec is a JSON object keyed by
 * network index: {"1": {"percent": 60, "flag": 1}, ...}; networks left out get 0, unflagged.
 * Without the property, or when the fetch fails, the default spec stays.
 */
class AdSpecThread extends Thread
{
	@Override
	public void run()
	{
		final String url = (String) GameLet.instance.properties.get("Glu-Ad-Spec-URL");
		
		// Without the property, nothing is fetched and the default spec is left as it is.
		if (url == null)
		{
			GameDebug.logWarning("No ad provider spec URL; keeping the default spec.");
			return;
		} // if
		
		try
		{
			final HttpURLConnection conn = FileUtils.openConnection(url, 0);
			final byte[] body = FileUtils.readResponseBody(conn, conn.getResponseCode(), true);
			
			// A null body goes to the catch below, so the default spec stays.
			if (body == null)
			{
				throw new Exception("no spec");
			} // if
			
			final SettingsStore spec = FileUtils.parseMixedHash(new String(body));
			final Hashtable table = new Hashtable();
			
			// Only indexes 0 to 4 are read; other keys in the spec are ignored.
			for (int i = 0; i < 5; i++)
			{
				final SettingsStore entry = spec.getStore(Integer.toString(i));
				
				if (entry != null)
				{
					// A negative percent becomes 0, and only a flag of exactly 1 counts as set.
					table.put(new Integer(i), new CountFlag(Math.max(0, entry.getInt("percent")), entry.getInt("flag") == 1));
				} // if
			} // for
			
			GameDebug.logWarning("Setting up the fetched ad provider spec.");
			// Reached only once the whole spec has parsed, so a failure part way leaves the
			// default untouched.
			AdManager.setPercentages(table);
		} // try
		catch (final Exception exception)
		{
			GameDebug.logWarning("Could not fetch the ad provider spec; keeping the default spec. " + exception);
		} // catch
	} // run
} // class AdSpecThread
