package com.nordanix.android;

import android.graphics.Canvas;

/**
 * One line of text shown just above the ad banner of the download screen.
 */
public class AdElement extends BaseWidget
{
	public String text;


	// ----------------------------------------------------------------------------------------
	public AdElement(String text)
	{
		// Binds to ResFileDownloadView.current, so that view must exist before an AdElement is
		// made.
		super(ResFileDownloadView.current, -1);

		// Drawn as one line; drawText neither wraps nor clips it. With textSize 20 the baseline
		// sits 15 below top.
		this.text = text;
	}


	// ----------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas)
	{
		// baseline a quarter of a line above the bottom of the text line
		canvas.drawText(text, left + ResFileDownloadView.padding, top + ResFileDownloadView.textSize - (ResFileDownloadView.textSize >> 2), owner.labelPaint);
	}
}
