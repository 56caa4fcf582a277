/*
 * Draws a text string wrapped to the widget's width, with the block of lines centred vertically in
 * the bounds and each line drawn at the horizontal midpoint with the owner's centerTextPaint. The
 * wrapped lines are cached and rebuilt only on the next draw after setText changes the text or
 * setBounds changes the size.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Vector;

/**
 * Word-wrapped message text of the download screen, centred in its bounds.
 */
public class TextElement extends BaseWidget
{
	public String text;
	/**
	 * Cache of wrapped lines for the current text and width; null means draw must wrap again.
	 */
	public Vector lines = null;


	// ----------------------------------------------------------------------------------------
	public TextElement(String text)
	{
		super(ResFileDownloadView.current, -1);

		this.text = text;
	}


	// ----------------------------------------------------------------------------------------
	public void setText(String text)
	{
		// A null text always clears the cache; an equal string keeps it and avoids rewrapping.
		if (text == null || !text.equals(this.text))
		{
			this.text = text;
			// Cleared rather than rewrapped here, so wrapping happens once, in draw.
			lines = null;
		}
	}


	// ----------------------------------------------------------------------------------------
	@Override
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		// The width may have changed, so the old wrapping is no longer valid.
		lines = null;
	}


	// ----------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas)
	{
		if (text == null)
		{
			return;
		}

		Paint p = owner.centerTextPaint;

		if (lines == null)
		{
			lines = FileUtils.wrapText(text, width, p);
		}

		// centre the block of lines vertically, each line horizontally
		float lineHeight = p.getTextSize();
		// drawText takes a baseline, hence the extra lineHeight: for height 100 and three lines of
		// 20, the first baseline is top + (100 - 60) / 2 + 20 = top + 40.
		float y = top + ((height - lines.size() * lineHeight) / 2f) + lineHeight;
		// Half the width, e.g. 301 >> 1 = 150.
		int x = left + (width >> 1);

		for (int i = 0; i < lines.size(); i++)
		{
			canvas.drawText((String) lines.elementAt(i), x, y + i * lineHeight, p);
		}
	}
}
