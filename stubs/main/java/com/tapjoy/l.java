// Stand-in for the Tapjoy connect SDK (TapjoyConnect; `a()` is its instance getter): ad/offers,
// not rebuilt; no network. It answers only with what a run or test gave it (the player's points,
// the featured offer, the display banner); without that it answers as the SDK does with no
// network: the request failed. Offer-wall opens and session calls are kept in `log`.
package com.tapjoy;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.Vector;

public class l
{
	private static final l instance = new l();

	// What the service would answer.
	public static String currencyName = null;
	public static int pointTotal = 0;
	public static FeaturedApp featuredApp = null;
	public static Bitmap displayAd = null;
	public static String displayAdUrl = null;

	// "offers", "pause", "end" lines, in order.
	public static final Vector log = new Vector();


	public static l a()
	{
		return instance;
	}

	// Connects and asks for the player's point total; blocks until the answer is given.
	public void a(o notifier)
	{
		if (currencyName == null)
		{
			notifier.getUpdatePointsFailed("no network");
		}
		else
		{
			notifier.getUpdatePoints(currencyName, pointTotal);
		}
	}

	// The featured offer and the display banner are answered on a thread of their own, as the SDK
	// does; `answer` is the latest such thread, for a test to join.
	public static Thread answer = null;

	public void getFeaturedApp(final o notifier)
	{
		answer = new Thread()
		{
			public void run()
			{
				if (featuredApp == null)
				{
					notifier.getFeaturedAppResponseFailed("no network");
				}
				else
				{
					notifier.getFeaturedAppResponse(featuredApp);
				}
			}
		};
		answer.start();
	}

	public void getDisplayAd(final o notifier)
	{
		answer = new Thread()
		{
			public void run()
			{
				if (displayAd == null)
				{
					notifier.getDisplayAdResponseFailed("no network");
				}
				else
				{
					notifier.getDisplayAdResponse(displayAd, displayAdUrl);
				}
			}
		};
		answer.start();
	}

	// Opens the offer wall (the real SDK starts its web activity).
	public void showOffers(Activity activity)
	{
		log.addElement("offers");
	}

	public void pauseSession()
	{
		log.addElement("pause");
	}

	public void endSession()
	{
		log.addElement("end");
	}
}
