/*
 * Drives banner, full-screen and inline ads. reset builds the inline view and the two ad requests;
 * start builds the banner and large views. clear and pause load the small and large requests into
 * those views. setState maps numeric states to overlay slot visibility when GameView.instance
 * exists, and otherwise to the inline view. tick receives elapsed milliseconds. It counts down the
 * transition delay in phase, applies the state parked in timer, and runs the refresh countdowns
 * for the current state.
 */
package com.nordanix.android;

import android.view.View;

import com.google.ads.GoogleAdView;

public class GoogleAdsController extends ControllerBase {
	/**
	 * Countdowns in milliseconds: rotateTimer runs only in state 3, largeAdTimer only in state 7,
	 * and smallAdTimer only on the inline path in state 7.
	 */
	private int rotateTimer = 0;
	private int largeAdTimer = 0;
	private int smallAdTimer = 0;
	/**
	 * Starts at -1, so the first setState call always counts as a change.
	 */
	private int adState = -1;
	private int adDelay = 0;

	private com.google.ads.c smallAdRequest = null;
	private com.google.ads.c largeAdRequest = null;

	private GoogleAdView inlineAdView = null;
	private GoogleAdView smallAdView = null;
	private GoogleAdView largeAdView = null;

	public GoogleAdsController() {
		screenIndex = 1;
	}
	
	/**
	 * Null colour arguments are skipped, so the request keeps whatever the
	 * builder defaulted to for that field.
	 */
	private com.google.ads.c buildAdRequest(com.google.ads.v format, 
											String background, 
										    String primary, 
										    String border, 
										    String urlColor, 
										    String linkColor) {
		// keywords must already be filled; reset calls copyKeywords before building either
		// request.
		com.google.ads.c req = new com.google.ads.c("YOUR_ADMOB_PUBLISHER_ID")
		.h("Example Studio").a("Star Blitz").a(format).b("YOUR_ADMOB_CHANNEL_ID")
		.i(keywords[FileUtils.randomBelow(keywords.length)]).a(false);
		if (background != null) {
			req.d(background);
		}
		if (primary != null) {
			req.c(primary);
		}
		if (urlColor != null) {
			req.e(urlColor);
		}
		if (border != null) {
			req.f(border);
		}
		if (linkColor != null) {
			req.g(linkColor);
		}
		return req;
	}

	/**
	 * Holds the same array reference as StoreConfig.adKeywords.
	 */
	private static final String KEYWORD_TABLE[] = StoreConfig.adKeywords;
	
	private static String keywords[] = null;
	
	/**
	 * Builds a fresh array from KEYWORD_TABLE each call, so changes to keywords never touch the
	 * shared keyword table.
	 */
	private void copyKeywords() {
		keywords = new String[KEYWORD_TABLE.length];
		for (int i = 0; i < KEYWORD_TABLE.length; i++) {
			keywords[i] = KEYWORD_TABLE[i];
		}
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
		// State is forced to 1 so callers reading getAdState or isDone see a hidden ad rather than a
		// stale one.
		if (!BuildSettings.adsEnabled) {
			adState = 1;
			adDelay = 0;
			return;
		}
		if (adState != state) {
			GameDebug.logWarning("Changing ad state from " + AdManager.adStateName(adState) + " to " + AdManager.adStateName(state));
		}
		if (GameView.instance != null) {
			// While a transition delay is still running, the request is parked in timer and
			// applied by tick when phase reaches zero.
			if (phase > 0) {
				timer = state;
				return;
			}
			// Until start has created both views, every state change on the game-view path is
			// ignored, and adState keeps its old value.
			if (smallAdView == null || largeAdView == null) {
				return;
			}
			// State 3 shows slot 1 centred at banner size and hides slots 2–4. State 7 does the
			// reverse and centres slot 3 at the large-ad height.
			if (adState != state) {
				switch (state) {
				case 1:
					GluCanvasOverlayGroup.instance.setViewVisible(1, false);
					GluCanvasOverlayGroup.instance.setViewVisible(2, false);
					GluCanvasOverlayGroup.instance.setViewVisible(4, false);
					GluCanvasOverlayGroup.instance.setViewVisible(3, false);
					rotateTimer = 0;
					largeAdTimer = 0;
					break;
				case 3:
					GluCanvasOverlayGroup.instance.setViewVisible(2, false);
					GluCanvasOverlayGroup.instance.setViewVisible(4, false);
					GluCanvasOverlayGroup.instance.setViewVisible(3, false);
					
					GluCanvasOverlayGroup.instance.setViewVisible(1, true);
					GluCanvasOverlayGroup.instance.centerView(1, this.getBannerWidth(), this.getBannerHeight());
					GluCanvasOverlayGroup.instance.requestHide();
					// Rotation period in milliseconds, counted down by tick: 30000 ms is 30 s
					// between banner refreshes.
					rotateTimer = 1000 * 30;
					break;
				case 4:
				case 5:
					GameDebug.logWarning("Expandable not implemented yet.");
					break;
				case 7://Shows large ad
					GluCanvasOverlayGroup.instance.setViewVisible(1, false);
					GluCanvasOverlayGroup.instance.setViewVisible(2, true);
					GluCanvasOverlayGroup.instance.setViewVisible(4, true);
					GluCanvasOverlayGroup.instance.setViewVisible(3, true);
					GluCanvasOverlayGroup.instance.centerView(3, this.getBannerWidth(), FileUtils.scaleTo320(250));
					GluCanvasOverlayGroup.instance.requestShow();
					// 45000 ms, so the overlay is re-shown every 45 s while state 7 lasts.
					largeAdTimer = 1000 * 45;
					break;
				default:
					break;
				}
				// Unhandled states such as 4 and 5 are still recorded, so repeating them neither
				// logs nor re-runs the switch.
				adState = state;
			}
		} 
		else if (inlineAdView != null && adState != state) {
			switch (state) {
			case 0:
			case 1:
				inlineAdView.setVisibility(View.INVISIBLE);
				adDelay = 0;
				break;
			case 7:
				inlineAdView.setVisibility(View.VISIBLE);
				inlineAdView.a(largeAdRequest);
				adDelay = FileUtils.scaleTo320(250);
				// 25 s later tick cycles the state through 1 back to 7 to load a new large ad.
				smallAdTimer  = 1000 * 25;
				break;
			default:
				break;
			}
			adState = state;
		}
	}

	@Override
	public int tick(int elapsed) {
		// Without a game view, only the inline reload countdown runs; phase and the other timers
		// stay frozen.
		if (GameView.instance == null) {
			if (smallAdTimer > 0 && adState == 7) {
				smallAdTimer -= elapsed;
				if (smallAdTimer <= 0) {
					sendMessage(1);
					sendMessage(7);
				}
			}
			return 1;
		}
		++menuState;
		selection += elapsed;
		// When the transition delay ends, the state parked by setState is applied and timer is
		// cleared. A zero timer means nothing was parked, so setState(0) runs after the warning.
		if (phase > 0) {
			phase -= elapsed;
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
		if (flags > 0) {
			flags -= elapsed;
		}
		// Example: at 16 ms per tick, the banner is re-hidden for refresh after about 1875 ticks,
		// and the 30 s countdown restarts.
		if (rotateTimer > 0 && adState == 3) {
			rotateTimer -= elapsed;
			if (rotateTimer <= 0) {
				GluCanvasOverlayGroup.instance.requestHide();
				rotateTimer = 1000 * 30;
			}
		}
		if (largeAdTimer > 0 && adState == 7) {
			largeAdTimer -= elapsed;
			if (largeAdTimer <= 0) {
				GluCanvasOverlayGroup.instance.requestShow();
				largeAdTimer = 1000 * 45;
			}
		}
		return 1;
	}

	@Override
	public void reset() {
		GameDebug.logWarning("~~ createAds()");
		copyKeywords();
		// The inline view is created even with ads disabled so getInlineView never returns null after
		// reset.
		inlineAdView = new GoogleAdView(GameLet.instance);
		// Fixed ids keep the inline view distinct from the banner view created in start.
		inlineAdView.setId(4342343);
		if (!BuildSettings.adsEnabled) {
			inlineAdView.setVisibility(View.GONE);
			return;
		}
		// Colours are given as six-digit hex strings. The request formats match
		// getBannerWidth/Height (320x50) and getLargeAdWidth/Height (300x250).
		smallAdRequest = buildAdRequest(com.google.ads.v.FORMAT_320x50, "ddbb55", "ddbb55", "333333", "000000", "666666");
		largeAdRequest = buildAdRequest(com.google.ads.v.FORMAT_300x250, "cccccc", "000000", "ece284", "ffffff", "999999");
	}

	@Override
	public void start() {
		// Overwrites any earlier views on each call. With ads disabled, the views still exist but
		// are GONE, so the getters return non-null.
		smallAdView = new GoogleAdView(GameLet.instance);
		smallAdView.setId(4342344);
		largeAdView = new GoogleAdView(GameLet.instance);
		if (!BuildSettings.adsEnabled) {
			smallAdView.setVisibility(View.GONE);
			largeAdView.setVisibility(View.GONE);
		}
	}

	@Override
	public View getBannerView() {
		return smallAdView;
	}

	@Override
	public View getFullscreenView() {
		return largeAdView;
	}

	@Override
	public View getInlineView() {
		return inlineAdView;
	}

	@Override
	public int getLargeAdWidth() {
		return FileUtils.scaleTo320(300);
	}

	@Override
	public int getLargeAdHeight() {
		return FileUtils.scaleTo320(250);
	}

	@Override
	public void clear() {
		GameDebug.logWarning("Showing small ad...");
		// Requires start to have created smallAdView.
		smallAdView.a(smallAdRequest);
	}

	@Override
	public void pause() {
		// The large ad view exists only once start() has run (GameContainer.addGameViews).
		if (largeAdView == null) {
			return;
		}
		GameDebug.logWarning("Showing large ad...");
		largeAdView.a(largeAdRequest);
	}

	@Override
	public int getBannerWidth() {
		return FileUtils.scaleTo320(320);
	}

	@Override
	public boolean isDone() {
		// True in every state except 7, the large-ad state.
		return adState != 7;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public int getBannerHeight() {
		return FileUtils.scaleTo320(50);
	}

	@Override
	public boolean isReady() {
		return true;
	}
}
