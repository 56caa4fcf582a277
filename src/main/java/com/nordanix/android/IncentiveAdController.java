/*
 * Drives an incentive banner view. The constructor sets incentiveMode, stores itself in instance
 * and builds the FeaturedAppView. setState shows or hides overlay slots while a game view exists,
 * parking a request in timer while phase runs. tick counts down phase, flags and a 30 s rotation
 * timer. On expiry, it either spends one of an offer's rewardCount or rotates a normal banner.
 * requestRotate only sets a flag, which the next tick acts on by loading a new unit from the
 * source incentiveMode selects.
 */
package com.nordanix.android;

import android.view.View;

public class IncentiveAdController extends ControllerBase {
	
	/**
	 * 0 selects TapjoyAdapter and 1 selects AppCircleInstalls; any other value makes tick throw a
	 * RuntimeException when it needs a new unit.
	 */
	public static int incentiveMode = 0;
	
	static boolean allowIncentive = true;
	
	public static IncentiveAdController instance = null;
		
	/**
	 * time to show tapjoy offer
	 */
	int rotateTimer = 0;
	
	private int adState = -1;
	private int adDelay = 0;
	
	private boolean pendingRotate = false;
	
	public FeaturedAppView tapjoyAd = null;
	private View placeholderView = null;
	
	public IncentiveAdController() {
		// featured ad disabled by default
		incentiveMode = 0;
		if (BuildSettings.appCircleEnabled) {
			incentiveMode = 1;
		}
		initIncentive();
	}

	private void initIncentive() {
			GameDebug.logWarning("Creating incentive ad.");
			// Mode 1 clears allowIncentive; mode 0 leaves it at its previous value.
			if (incentiveMode == 1) {
				allowIncentive = false;
			}
			instance = this;
			tapjoyAd = new FeaturedAppView(GameLet.instance);
			if (incentiveMode == 1) {
				tapjoyAd.setAppName("Space Cash");
			}
			screenIndex = 4;
	}

	@Override
	public void reset() {
	}
	
	@Override
	public void start() {
	}
	
	@Override
	public int getAdState(int mode) {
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
		if (!BuildSettings.adsEnabled) {
			adState = 1;
			adDelay = 0;
			return;
		}
		if (adState != state) {
			GameDebug.logWarning("Changing ad state from "	+ AdManager.adStateName(adState) + " to " + AdManager.adStateName(state));
		}
		if (GameView.instance != null) {
			if (phase > 0) {
				timer = state;
				return;
			}
			// A repeat of the current state returns early. In state 3, rotateTimer restarts only
			// if it has already run out, so a countdown in progress survives.
			if (adState == state) {
				return;
			}
			switch (state) {
			case 1:
				GluCanvasOverlayGroup.instance.setViewVisible(1, false);
				GluCanvasOverlayGroup.instance.setViewVisible(2, false);
				GluCanvasOverlayGroup.instance.setViewVisible(4, false);
				GluCanvasOverlayGroup.instance.setViewVisible(3, false);
				// Zeroing the timer on hide means the next entry to state 3 starts a full 30 s
				// countdown.
				rotateTimer = 0;
				break;
			case 3:
				GluCanvasOverlayGroup.instance.setViewVisible(2, false);
				GluCanvasOverlayGroup.instance.setViewVisible(4, false);
				GluCanvasOverlayGroup.instance.setViewVisible(3, false);
				GluCanvasOverlayGroup.instance.setViewVisible(1, true);
				GluCanvasOverlayGroup.instance.centerView(1, this.getBannerWidth(), this.getBannerHeight());
				GluCanvasOverlayGroup.instance.requestHide();
				//Reset rotate timer if not reset somewhere else
				if(rotateTimer <= 0)
					resetRotateTimer();
				break;
			default:
				break;
			}
			// There is no branch for a missing game view, so state requests made then are dropped
			// and adState stays unchanged.
			adState = state;
		}
	}

	@Override
	public int tick(int gameTime) {	
		// Returns before any countdown, so a state parked in timer waits until a game view exists.
		if (GameView.instance == null)
			return 1;
		if(incentiveMode == 1) {
			AppCircleInstalls.instance.tickBannerTimer(gameTime);
		}
		menuState += 1;
		selection += gameTime;

		if (phase > 0) {
			phase -= gameTime;			
			if (phase <= 0) {
				if (timer == 0) {
					GameDebug.logWarning("===========================================================================\n" +
							"AD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n" +
							"===========================================================================");
				}
				setState(timer);
				timer = 0;
			}
		}
		if (this.flags > 0) {
			flags -= gameTime;
		}
		
		// Handles at most one requested rotation per tick, however many times requestRotate was
		// called.
		if(pendingRotate) {
			if (incentiveMode == 0) {
				TapjoyAdapter.instance.requestFeaturedApp();
			} else {
				if (incentiveMode != 1) {
					throw new RuntimeException("incentive mode = " + incentiveMode + "    not supported, rotate featured");
				}
				AppCircleInstalls.instance.loadBannerAd();
			}
			pendingRotate = false;
		}
		
		if(rotateTimer > 0 && adState == 3) {
			rotateTimer -= gameTime;
			if(rotateTimer <= 0) {
				// An offer shows for rewardCount periods. Example: a rewardCount of 3 decrements
				// to 2, then 1, restarting the timer each time, and at 0 requests a new unit after
				// 90 s. At 0 the timer is not restarted, so counting stops until resetRotateTimer
				// or a fresh entry to state 3.
				if(tapjoyAd.isOfferReady()) {
					tapjoyAd.rewardCount -= 1;
					if(tapjoyAd.rewardCount == 0) {
						//queue up a new incentivized ad unit
						if (incentiveMode == 0) {
							TapjoyAdapter.instance.requestFeaturedApp();
						} else {
							if (incentiveMode != 1) {
								throw new RuntimeException("incentive mode = " + incentiveMode
										+ "    not supported, rotate featured");
							}
							AppCircleInstalls.instance.loadBannerAd();
						}
					} 
					else {
						resetRotateTimer();
					}
				} 
				else if(tapjoyAd.isNormalBannerReady()) {
					GameDebug.logWarning("Rotating incentive ad...");
					if (tapjoyAd.normalClicked) {
						tapjoyAd.hasNormalBanner = false;
						tapjoyAd.normalUrl = null;
						tapjoyAd.normalBanner = null;						
					} else {
						tapjoyAd.normalClicked = true;
						if (incentiveMode == 0) {
							TapjoyAdapter.instance.requestDisplayAd();
						} else {
							if (incentiveMode != 1) {
								throw new RuntimeException("incentive mode = " + incentiveMode
										+ "    not supported, rotate featured");
							}
							AppCircleInstalls.instance.loadBannerAd();
						}
						resetRotateTimer();
					}
				}
			}
		}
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
		return tapjoyAd;
	}

	@Override
	public View getFullscreenView() {
		// Created lazily on first use and then reused.
		if (placeholderView == null) {
			placeholderView = new View(GameLet.instance);
		}
		return placeholderView;
	}

	@Override
	public View getInlineView() {
		GameDebug.logSerious("no res view for tapjoy feature");
		return null;
	}

	@Override
	public int getLargeAdWidth() {
		return 1;
	}

	@Override
	public int getLargeAdHeight() {
		return 1;
	}

	@Override
	public int getBannerWidth() {
		return tapjoyAd.scaledWidth();
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public int getBannerHeight() {
		return tapjoyAd.scaledHeight();
	}

	@Override
	public boolean isReady() {
		return tapjoyAd.isContentReady();
	}
	
	public void requestRotate() {		
		pendingRotate = true;
	}
	
	public void resetRotateTimer() {
		rotateTimer = 1000 * 30;
	}

}
