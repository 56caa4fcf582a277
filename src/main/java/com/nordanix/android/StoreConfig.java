package com.nordanix.android;

import java.util.Hashtable;

/**
 * Per-game configuration tables: IAP products, the default ad percentages, download banner
 * colours, ad keywords and the OpenFeint achievement and leaderboard ids.
 */
public class StoreConfig
{
	// Game product name -> bit mask of the stores that sell it (1 = Google market, the value of
	// GluGoogleIAP.getVersion). The market product id is the name in lower case.
	public static Hashtable coinPackPrices = new Hashtable();

	// Ad network index (AdManager.AD_NETWORK_*) -> CountFlag(percentage, allowed); used until
	// AdSpecThread brings a spec.
	public static Hashtable adPercentages = new Hashtable();

	// Banner background: start/end colour pairs, one band each.
	public static int[] gradientColorsA = { 0xFF3C4A5C, 0xFF222C38, 0xFF1A222C, 0xFF0C1016 };

	// Banner info area: start and end colour.
	public static int[] gradientColorsB = { 0xFF2E6FB0, 0xFF16385A };

	// Keywords for ad requests.
	public static String[] adKeywords = { "games", "arcade", "action", "space", "shooter" };

	// OpenFeint achievement ids, indexed by the game's achievement number.
	public static String[] achievementIds = { "100001", "100002", "100003", "100004", "100005", "100006", "100007", "100008" };

	// OpenFeint leaderboard ids (numeric), indexed by the game's leaderboard number.
	public static String[] leaderboardIds = { "200001", "200002" };

	static
	{
		// A mask of 1 is the Google market bit alone, so each pack is sold only there, as for
		// example coinpack1.
		coinPackPrices.put("CoinPack1", Long.valueOf(1));
		coinPackPrices.put("CoinPack2", Long.valueOf(1));
		coinPackPrices.put("CoinPack3", Long.valueOf(1));
		coinPackPrices.put("CoinPack4", Long.valueOf(1));

		adPercentages.put(Integer.valueOf(AdManager.AD_NETWORK_ADSENSE), new CountFlag(0, true));
		adPercentages.put(Integer.valueOf(AdManager.AD_NETWORK_ADMARVEL), new CountFlag(0, true));
		// Until a spec arrives AdMob gets all of the traffic; the other networks are allowed but
		// at 0 percent.
		adPercentages.put(Integer.valueOf(AdManager.AD_NETWORK_ADMOB), new CountFlag(100, true));
		adPercentages.put(Integer.valueOf(AdManager.AD_NETWORK_INCENTIVE_SERVICE), new CountFlag(0, true));
	}
}
