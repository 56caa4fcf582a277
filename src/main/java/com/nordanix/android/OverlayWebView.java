package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * Base of the in-game web overlay. Back steps through the page history; once there is none left,
 * onBackPressed() lets the subclass close the overlay.
 */
public abstract class OverlayWebView extends WebView
{
	private Paint borderPaint = null;
	
	public OverlayWebView(Context context)
	{
		super(context);
		
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1.0F);
		borderPaint.setColor(0xFFFFFFFF);
	} // constructor
	
	// called when back is pressed with no page left to go back to
	protected abstract void onBackPressed();
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (canGoBack())
			{
				goBack();
			}
			else
			{
				onBackPressed();
			}
			// Back is consumed in both cases, so it does not also reach the activity.
			return true;
		}
		return super.onKeyDown(keyCode, e);
	} // onKeyDown
	
	// Draws a one pixel frame around the visible page when border is set.
	public void drawOverlay(Canvas c, boolean border)
	{
		if (border)
		{
			int x = getScrollX();
			int y = getScrollY();
			// The canvas is in scrolled content coordinates, so the scroll offset keeps the frame
			// on the visible page; the -1 keeps the right and bottom edges inside the view.
			c.drawRect(x, y, x + getWidth() - 1, y + getHeight() - 1, borderPaint);
		}
	} // drawOverlay
} // class OverlayWebView
