package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Base of the global navigation web view. Releasing Back calls goBack(), which a subclass may
 * route elsewhere; historyBack() always steps back in the page history. While a followed link
 * loads (loadingUrl), drawOverlay draws a progress bar along the top.
 */
public class BaseWebView extends WebView
{
	public boolean loadingUrl = false;
	
	private Paint progressPaint = null;
	
	public BaseWebView(Context context)
	{
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		progressPaint = new Paint();
		// Orange at alpha 0xC0, about 75% opaque.
		progressPaint.setColor(0xC0FFA000);
	} // constructor
	
	public void historyBack()
	{
		// Calls WebView.goBack directly, past any subclass override of goBack.
		super.goBack();
	} // historyBack
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		// Back acts on its release, so that neither half of it leaves this view for the game.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, e);
	} // onKeyDown
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// goBack is virtual here, so a subclass decides what Back does.
			goBack();
			return true;
		}
		return super.onKeyUp(keyCode, e);
	} // onKeyUp
	
	public void drawOverlay(Canvas c)
	{
		if (loadingUrl)
		{
			int x = getScrollX();
			int y = getScrollY();
			// Multiplied before dividing to keep integer precision: a 480-wide view at 50% gives a
			// 240-wide bar.
			c.drawRect(x, y, x + getWidth() * getProgress() / 100, y + FileUtils.scaleToScreen(3), progressPaint);
			// Redraws every frame while loading, so the bar follows the progress.
			invalidate();
		}
	} // drawOverlay
} // class BaseWebView
