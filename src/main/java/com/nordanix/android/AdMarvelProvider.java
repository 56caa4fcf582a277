package com.nordanix.android;

/**
 * The AdMarvel slot's provider. This build carries no AdMarvel SDK, so it is the default banner
 * provider under the AdMarvel network index.
 */
public class AdMarvelProvider extends DefaultAdView {
	public AdMarvelProvider() {
		// Replaces the 3 set by DefaultAdView, so this provider counts under index 2.
		screenIndex = 2;
	}
}
