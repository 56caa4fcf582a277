package com.nordanix.android;

import android.graphics.Paint;

/**
 * Margins and the label paint shared by the global navigation widgets (Widget.drawLabel,
 * Widget.setWidth).
 */
public class GnsPanel
{
	public static GnsPanel instance = null;
	
	public static int marginSmall = 4;
	public static int marginMedium = 12;
	
	// paint of the widget labels
	public Paint labelPaint = null;
	
	public GnsPanel()
	{
		// The static margins are rewritten by every new panel, so all widgets see the values of
		// the panel built last.
		marginSmall = FileUtils.scaleToScreen(4);
		marginMedium = FileUtils.scaleToScreen(12);
		
		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setTextSize(FileUtils.scaleToScreen(15));
		labelPaint.setColor(0xFF202020);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		
		instance = this;
	} // constructor
} // class GnsPanel
