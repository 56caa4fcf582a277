package com.nordanix.android;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

class GlobalNavWebViewClient extends WebViewClientBase {

	final GlobalNavView webView;

	GlobalNavWebViewClient(GlobalNavView webView) {
		super(webView);
		this.webView = webView;
	}
	
	@Override
	protected void handlePageFinished() {
		GameDebug.logWarning("~~ handlePageFinished (GlobalNav web view)");

		// History is cleared only for the first finished page after a new URL load, so back cannot
		// return to the previous content.
		if(GlobalNavView2.instance != null && GlobalNavView2.instance.urlLoaded) {
			//Clear history once the web view displays data
			webView.clearHistory();
			GlobalNavView2.instance.urlLoaded = false;
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		//Ignore hosts that are inappropriate for an embedded web browser
		
		GameDebug.logWarning("URL: " + url);
		
		// YouTube and Market links are handed to an external app and the view reloads its current
		// page instead of following the link.
		if (url.startsWith("vnd.youtube") || url.contains("market.android.com")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GameLet.instance.startActivity(intent);
			view.loadUrl(view.getUrl());
		} else {
			((GlobalNavView) view).loadingUrl = true;
			view.loadUrl(url);
		}

		// The URL was handled here, so the WebView must not load it a second time.
		return true;
	}
}
