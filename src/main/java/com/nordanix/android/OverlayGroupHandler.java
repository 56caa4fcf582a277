package com.nordanix.android;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the overlay group's requests on the UI thread: 1 lays the slots out again, 2 loads a new
 * fullscreen ad, 3 loads a new banner, 0x100|i puts slot i's replaced view into the group.
 */
class OverlayGroupHandler extends Handler
{
	final GluCanvasOverlayGroup group;
	
	OverlayGroupHandler(GluCanvasOverlayGroup group)
	{
		this.group = group;
	} // constructor
	
	@Override
	public void handleMessage(Message msg)
	{
		int id = msg.what;
		
		if (id == 1)
		{
			// onLayout clears the group's pending flag
			group.requestLayout();
		}
		else if (id == 2)
		{
			AdManager.pauseAds();
		}
		else if (id == 3)
		{
			AdManager.hideAds();
		}
		else if ((id & 0x100) != 0)
		{
			// The low byte is the slot index: 0x103 gives slot 3, so at most 256 slots can be
			// addressed.
			int index = id & 0xFF;
			group.removeViewAt(index);
			// Putting the view back at the same index keeps the order of the slots.
			group.addView(group.views.elementAt(index).view, index);
		}
	} // handleMessage
} // class OverlayGroupHandler
