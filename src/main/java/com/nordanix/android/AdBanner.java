package com.nordanix.android;

/**
 * Size of the ad shown at the bottom of the download screen: the inline 300x250 ad of the
 * primary provider (AdManager.getPrimaryView), in 320-based units scaled to the screen.
 */
public class AdBanner
{
	public static int getBannerWidth()
	{
		// Both sides go through the same 320-based scaling, so the banner keeps its 300:250 ratio.
		return FileUtils.scaleTo320(300);
	}

	public static int getBannerHeight()
	{
		return FileUtils.scaleTo320(250);
	}
}
