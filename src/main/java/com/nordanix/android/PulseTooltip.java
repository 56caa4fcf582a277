/*
 * A tooltip widget on the current ResFileDownloadView that pulses the about icon. setState
 * advances a phase through a one-second cycle and derives iconScale from it. draw grows or shrinks
 * the icon's bounds around its top-left position by that scale and tints the icon with the view's
 * color filter.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.nordanix.android.spacebros.R;

public class PulseTooltip extends BaseWidget
{
	/**
	 * Milliseconds into the 1000 ms pulse cycle.
	 */
	public int  phase  = 0;
	public float        iconScale = 1f;
	
	public String  title    = FileUtils.getString(R.string.IDS_TOOLTIP_TITLE);
	public String  text     = null;
	

	// ----------------------------------------------------------------------------------------
	public PulseTooltip(String text)
	{
		super(ResFileDownloadView.current, 12);
		
		this.text = text;
		scale = 2f;
	}
	
	
	// ----------------------------------------------------------------------------------------
	public static int getIconSize()
	{
		return FileUtils.scaleToScreen(26);
	}
	
	
	// ----------------------------------------------------------------------------------------
	@Override
	public void setState(int dt)
	{
		phase += dt;
		// Keeps phase within 0..999 when dt is non-negative.
		phase %= 1000;
		
		if (phase < 500)
		{
			int tmp = phase;
			// Folds 0..500 into a triangle peaking at 250, so at phase 250 iconScale is 1 + 250/2000
			// = 1.125.
			if (tmp > 250) tmp = 500 - tmp;
			iconScale = 1f + tmp / 2000f;
		}
		else
		{
			// The second half mirrors the first downward, so iconScale stays within 0.875..1.125;
			// phase 750 gives 1 - 250/2000 = 0.875.
			int tmp = phase - 500;
			if (tmp > 250) tmp = 500 - tmp;
			iconScale = 1f - tmp / 2000f;
		}
	}	
	
	
	// ----------------------------------------------------------------------------------------
	public String getTitle()
	{
		return title;
	}
	

	// ----------------------------------------------------------------------------------------
	public String getText()
	{
		return text;
	}
	
	
	// ----------------------------------------------------------------------------------------
	@Override
	public void draw(Canvas canvas) 
	{
		Drawable d = ResFileDownloadView.current.aboutIcon;

		d.setColorFilter(ResFileDownloadView.current.colorFilter);
		
		int iconSize = getIconSize();
		
		// For a 26 px icon at iconScale 1.125, ox = (29 >> 1) - 13 = 1, and at 0.875 it is 11 - 13 =
		// -2.
		int ox = ((int) (iconSize * iconScale) >> 1) - (iconSize >> 1);
		int oy = ((int) (iconSize * iconScale) >> 1) - (iconSize >> 1);
		
		// Each side moves outward by ox and oy; a negative offset shrinks the icon instead.
		d.setBounds(left - ox, top - oy, left + ox + iconSize - 1, top + oy + iconSize - 1);
		d.draw(canvas);
		
		// The drawable belongs to the view and is shared, so the filter is removed after drawing.
		d.setColorFilter(null);
	}	
}
