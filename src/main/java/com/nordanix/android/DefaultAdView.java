package com.nordanix.android;

import android.view.View;

/**
 * Banner provider for an ad network whose SDK this build does not carry (the AdMob slot; the
 * AdMarvel provider is the same). It keeps the ad state and shows or hides its banner slot like its
 * siblings, but its banner loads nothing, so it never reports an ad ready: AdManager switches to it
 * only while it is the current provider.
 */
public class DefaultAdView extends ControllerBase {
	/**
	 * -1 matches no requested state, so the first setState always applies.
	 */
	private int adState = -1;
	
	private View bannerView = null;
	private View fullscreenView = null;
	
	public DefaultAdView() {
		screenIndex = 3;
		bannerView = new View(GameLet.instance);
		fullscreenView = new View(GameLet.instance);
	}
	
	@Override
	public void reset() {
	}
	
	@Override
	public void start() {
	}
	
	@Override
	public int getAdState(int key) {
		return adState;
	}
	
	@Override
	public void update() {
	}
	
	@Override
	public void render() {
	}
	
	@Override
	public void setState(int state) {
		// With ads off only the state is recorded; no overlay slot changes.
		if (!BuildSettings.adsEnabled) {
			adState = 1;
			return;
		}
		// Dropped rather than queued while no GameView exists.
		if (GameView.instance == null) {
			return;
		}
		// A request during the transition delay waits in timer until tick runs it.
		if (phase > 0) {
			// Only the latest request is kept.
			timer = state;
			return;
		}
		if (adState == state) {
			return;
		}
		GameDebug.logWarning("Changing ad state from " + AdManager.adStateName(adState) + " to " + AdManager.adStateName(state));
		if (state == 1) {
			// State 1 hides overlay slots 1 to 4.
			GluCanvasOverlayGroup.instance.setViewVisible(1, false);
			GluCanvasOverlayGroup.instance.setViewVisible(2, false);
			GluCanvasOverlayGroup.instance.setViewVisible(4, false);
			GluCanvasOverlayGroup.instance.setViewVisible(3, false);
		} else if (state == 3) {
			GluCanvasOverlayGroup.instance.setViewVisible(2, false);
			GluCanvasOverlayGroup.instance.setViewVisible(4, false);
			GluCanvasOverlayGroup.instance.setViewVisible(3, false);
			// State 3 shows only slot 1, centred at the banner size (320x50 scaled).
			GluCanvasOverlayGroup.instance.setViewVisible(1, true);
			GluCanvasOverlayGroup.instance.centerView(1, getBannerWidth(), getBannerHeight());
		}
		// Any other state changes no slot; it is only recorded.
		adState = state;
	}
	
	@Override
	public int tick(int time) {
		if (GameView.instance == null) {
			return 1;
		}
		if (phase > 0) {
			// Counts down by the elapsed time: phase 100 with 16 ms ticks runs the waiting request
			// on the 7th tick. setState then passes the phase check.
			phase -= time;
			if (phase <= 0) {
				setState(timer);
				timer = 0;
			}
		}
		if (flags > 0) {
			// Counts down too and may end below zero.
			flags -= time;
		}
		// Always 1, with or without a GameView.
		return 1;
	}
	
	@Override
	public void clear() {
	}
	
	@Override
	public void pause() {
	}
	
	@Override
	public View getBannerView() {
		return bannerView;
	}
	
	@Override
	public View getFullscreenView() {
		return fullscreenView;
	}
	
	@Override
	public View getInlineView() {
		// No inline ad before the game view.
		return null;
	}
	
	@Override
	public int getLargeAdWidth() {
		// A 1x1 large ad.
		return 1;
	}
	
	@Override
	public int getLargeAdHeight() {
		return 1;
	}
	
	@Override
	public int getBannerWidth() {
		return FileUtils.scaleTo320(320);
	}
	
	@Override
	public boolean isDone() {
		// Always done, so nothing waits on this provider.
		return true;
	}
	
	@Override
	public boolean isActive() {
		return false;
	}
	
	@Override
	public int getBannerHeight() {
		return FileUtils.scaleTo320(50);
	}
	
	@Override
	public boolean isReady() {
		// Nothing ever loads into the banner.
		return false;
	}
}
