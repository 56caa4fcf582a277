package com.nordanix.android;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the in-game web overlay: web links stay inside the overlay, other schemes (market:,
 * vnd.youtube:, tel: ...) are handed to the app that handles them.
 */
class WebViewClientImpl extends WebViewClient
{
	final GluWebView webView;
	
	WebViewClientImpl(GluWebView webView)
	{
		this.webView = webView;
	} // constructor
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning false lets the web view load http and https pages itself, inside the overlay.
		if (url.startsWith("http:") || url.startsWith("https:"))
		{
			return false;
		}
		
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			GameLet.instance.startActivity(intent);
		}
		catch (Exception ex)
		{
			GameDebug.logWarning("" + ex);
		}
		// Returns true even when no app takes the link, so the web view never tries to load a
		// non-web scheme.
		return true;
	} // shouldOverrideUrlLoading
} // class WebViewClientImpl
