// Stand-in for the SponsorPay advertiser SDK's install callback: install tracking, not rebuilt;
// sends nothing. It counts the reports so a run or test can see the one made at start.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

public class c
{
	public static int reports = 0;


	// Reports the app's start (install) to SponsorPay.
	public static void a(Context context)
	{
		reports++;
	}
}
