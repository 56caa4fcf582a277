package com.nordanix.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay slot 2: dims the whole screen behind the fullscreen ad and keeps touches from reaching
 * the game while it is shown.
 */
public class ColorFillView extends View
{
	public ColorFillView(Context context)
	{
		super(context);
		// Black at alpha 0xA0, about 63% opaque.
		setBackgroundColor(0xA0000000);
	} // constructor
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Swallows every touch while shown.
		return true;
	} // onTouchEvent
} // class ColorFillView
