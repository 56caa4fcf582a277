package com.nordanix.android;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Content view of the download screen (set by GameLet.startGameView): the full-screen
 * ResFileDownloadView with the primary provider's inline ad at the bottom. The view shows the ad
 * in the download states (show/hide) and ticks the ad timers every frame (tick).
 */
public class Ads extends FrameLayout
{
	/**
	 * Holds the view built last.
	 */
	public static Ads instance = null;

	public GameLet owner;
	public ResFileDownloadView downloadView = null;
	public View adView = null;


	// ----------------------------------------------------------------------------------------
	public Ads(GameLet owner)
	{
		super(owner);

		instance = this;
		this.owner = owner;
	}


	// ----------------------------------------------------------------------------------------
	public void init()
	{
		// init must run before the first draw; it also makes the view focusable, so the
		// requestFocus that follows in startGameView hands key events to it
		downloadView = new ResFileDownloadView(owner);
		downloadView.init(FileUtils.getScreenWidth(), FileUtils.getScreenHeight());
		addView(downloadView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// before a GameView exists the primary provider serves the inline ad (made by prepareAds)
		adView = AdManager.getPrimaryView();
		// Without a primary view the screen shows only the download view.
		if (adView != null)
		{
			// Bottom centre, at the scaled 300x250 size of AdBanner.
			addView(adView, new FrameLayout.LayoutParams(AdBanner.getBannerWidth(), AdBanner.getBannerHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		}
	} // init


	// ----------------------------------------------------------------------------------------
	public void show()
	{
		// Showing and hiding go through AdManager; no view is added or removed here.
		AdManager.requestAd(7);
	} // show


	// ----------------------------------------------------------------------------------------
	public void hide()
	{
		AdManager.requestAd(1);
	} // hide


	// ----------------------------------------------------------------------------------------
	public void tick(int millis)
	{
		// Advances the ad timers by the milliseconds given.
		AdManager.updateAds(millis);
	} // tick
}
