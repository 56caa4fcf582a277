package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Labelled button of the download screen. Its id is what onTick reads once it is released.
 */
public class ButtonElement extends BaseWidget
{
	public String label;


	// ----------------------------------------------------------------------------------------
	public ButtonElement(String label, int id)
	{
		// Needs ResFileDownloadView.current. A 0 height in setBounds becomes textSize << 1, 40 for
		// a textSize of 20.
		super(ResFileDownloadView.current, id);

		this.label = label;
	}


	// ----------------------------------------------------------------------------------------
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		// a height of 0 means two text lines
		super.setBounds(x, y, w, h == 0 ? ResFileDownloadView.textSize << 1 : h);
	}


	// ----------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas)
	{
		// Tinted red while pressed.
		FileUtils.drawCenteredText(canvas, new Rect(left, top, left + width, top + height),
				pressed ? FileUtils.redFilter : null, label, owner.blackTextPaint);
	}
}
