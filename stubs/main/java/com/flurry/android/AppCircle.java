// Stand-in for the Flurry AppCircle API (what the agent's a() returns): ad/offers, not rebuilt;
// no network. Offers come only from the list a run or test gives in `offers`.
package com.flurry.android;

import android.content.Context;

import java.util.Vector;

public class AppCircle
{
	// Offers the service would have: a test adds ad objects here.
	public static final Vector offers = new Vector();
	// What the game did: "catalog <hook>" and "accept <offer id>" lines, in order.
	public static final Vector log = new Vector();

	public String noAdsMessage = null;
	public boolean catalogOnClick = true;


	// Opens the app catalog for the hook (the real SDK starts its catalog activity).
	public void a(Context context, String hook)
	{
		log.addElement("catalog " + hook);
	}

	public void b(String noAdsMessage)
	{
		this.noAdsMessage = noAdsMessage;
	}

	public void a(boolean catalogOnClick)
	{
		this.catalogOnClick = catalogOnClick;
	}

	// The offer for the hook: the first one given, or null when there is none.
	public ad a(String hook)
	{
		return offers.isEmpty() ? null : (ad) offers.elementAt(0);
	}

	// Accepts the offer (the real SDK opens its install page).
	public void a(Context context, long offerId)
	{
		log.addElement("accept " + offerId);
	}
}
