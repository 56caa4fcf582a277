package com.nordanix.android;

import android.graphics.Canvas;

/**
 * Base of the elements drawn and pressed on the download screen (ResFileDownloadView). A widget
 * that is pressed and then released inside its bounds hands itself to the view as the active
 * dialog, which onTick reads by id.
 */
public abstract class BaseWidget
{
	public ResFileDownloadView owner;
	public int id;
	public int left;
	public int top;
	public int width;
	public int height;
	// factor applied to the touch area around the centre
	public float scale = 1f;
	public boolean pressed = false;


	// ----------------------------------------------------------------------------------------
	public BaseWidget(ResFileDownloadView owner, int id)
	{
		this.owner = owner;
		this.id = id;
	}


	// ----------------------------------------------------------------------------------------
	public int getId()
	{
		return id;
	}


	// ----------------------------------------------------------------------------------------
	public void setState(int millis)
	{
	}


	// ----------------------------------------------------------------------------------------
	public abstract void draw(Canvas canvas);


	// ----------------------------------------------------------------------------------------
	public void setBounds(int x, int y, int w, int h)
	{
		left = x;
		top = y;
		width = w;
		height = h;
	}


	// ----------------------------------------------------------------------------------------
	public boolean contains(int x, int y)
	{
		// Touch area around the centre: width 100 at scale 1.2 gives hw 60, so x counts from cx-60
		// up to, but not including, cx+60.
		int cx = left + (width >> 1);
		int cy = top + (height >> 1);
		int hw = (int) (width * scale) >> 1;
		int hh = (int) (height * scale) >> 1;

		return x >= cx - hw && x < cx + hw && y >= cy - hh && y < cy + hh;
	}


	// ----------------------------------------------------------------------------------------
	public void onPress(int x, int y)
	{
		// Bounds are not checked here; the caller tests contains first.
		pressed = true;
	}


	// ----------------------------------------------------------------------------------------
	public void onRelease(int x, int y)
	{
		// Acts only after a press on this widget. The release position is not checked here.
		if (pressed)
		{
			pressed = false;
			owner.setDialog(this);
		}
	}


	// ----------------------------------------------------------------------------------------
	public void clearPressed()
	{
		// Ends a press without making the widget the dialog.
		pressed = false;
	}
}
