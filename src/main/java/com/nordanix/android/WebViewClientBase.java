package com.nordanix.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client base of the global navigation web view: when a page finishes it ends the link load
 * marker and calls handlePageFinished().
 */
abstract class WebViewClientBase extends WebViewClient
{
	final BaseWebView baseView;
	
	WebViewClientBase(BaseWebView view)
	{
		baseView = view;
	} // constructor
	
	protected abstract void handlePageFinished();
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Cleared before handlePageFinished(), so the subclass already sees the load as over.
		baseView.loadingUrl = false;
		handlePageFinished();
	} // onPageFinished
} // class WebViewClientBase
