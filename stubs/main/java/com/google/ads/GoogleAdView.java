// Stand-in for the Google AdSense for Mobile Apps SDK's ad view: ad, not rebuilt; loads nothing
// from outside and draws nothing. It keeps the last request so a run or test can read it.
package com.google.ads;

import android.content.Context;
import android.view.View;

public class GoogleAdView extends View
{
	// The last ad request given to a(c), and how many were given.
	public c lastRequest = null;
	public int requestCount = 0;


	public GoogleAdView(Context context)
	{
		super(context);
	}


	// Shows ads for the request: the real view fetches them; this one only records it.
	public void a(c request)
	{
		lastRequest = request;
		requestCount++;
	}
}
