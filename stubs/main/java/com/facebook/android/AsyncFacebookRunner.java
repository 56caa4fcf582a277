// Stand-in for the Facebook Android SDK's asynchronous Graph API runner: sign-in service, not
// rebuilt; no network. A request stays pending until a test answers it with answer().
package com.facebook.android;

import java.io.IOException;
import java.util.Hashtable;

public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);
	}

	// Pending requests: graph path -> listener.
	public static final Hashtable pending = new Hashtable();


	public AsyncFacebookRunner(Facebook session)
	{
	}

	public void request(String graphPath, RequestListener listener)
	{
		// A repeated path drops its earlier listener; the SDK answers each.
		pending.put(graphPath, listener);
	}

	// Test hook: the service answers the pending request for the path with this body; null means
	// the request failed (no network).
	public static void answer(String graphPath, String response)
	{
		RequestListener listener = (RequestListener) pending.remove(graphPath);
		if (listener == null)
		{
			return;
		}
		if (response == null)
		{
			listener.onIOException(new IOException("no network"), null);
		}
		else
		{
			listener.onComplete(response, null);
		}
	}
}
