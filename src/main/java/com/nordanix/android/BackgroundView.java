package com.nordanix.android;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Overlay slot 0: a plain black layer at the bottom of the overlay group.
 */
public class BackgroundView extends View
{
	public BackgroundView(Context context)
	{
		super(context);
		// Black, so nothing of the screen shows behind the higher slots.
		setBackgroundColor(Color.BLACK);
	} // constructor
} // class BackgroundView
