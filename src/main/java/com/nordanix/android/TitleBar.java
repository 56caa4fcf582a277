/*
 * Draws a header bar: a translucent black rectangle over its bounds with the title written inside
 * it, inset by the shared padding. A height of 0 passed to setBounds is replaced by the standard
 * bar height, which is one text line plus padding above and below.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Header bar of the download screen showing the app name.
 */
public class TitleBar extends BaseWidget
{
	public String title;
	public Paint barPaint = new Paint();


	// ----------------------------------------------------------------------------------------
	public TitleBar(String title)
	{
		super(ResFileDownloadView.current, -1);

		this.title = title;
		// ARGB black with alpha 0xC0 (192 of 255), so the content behind shows faintly through.
		barPaint.setColor(0xC0000000);
	}


	// ----------------------------------------------------------------------------------------
	public static int getBarHeight()
	{
		// Padding on both sides: textSize 24 and padding 8 give 24 + 16 = 40.
		return ResFileDownloadView.textSize + (ResFileDownloadView.padding << 1);
	}


	// ----------------------------------------------------------------------------------------
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		// a height of 0 means the standard bar height
		super.setBounds(x, y, w, h == 0 ? getBarHeight() : h);
	}


	// ----------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawRect(left, top, left + width, top + height, barPaint);
		// The baseline sits one text size below the top padding, so the text fills the space
		// between the two paddings.
		canvas.drawText(title, left + ResFileDownloadView.padding, top + ResFileDownloadView.padding + ResFileDownloadView.textSize, owner.leftTextPaint);
	}
}
