/*
 * Tracks one touch gesture on the button: a down marks it pressed and tints its label red, and a
 * release inside its bounds asks GluCanvasOverlayGroup to dismiss the slot given at construction.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay slot 4: the labelled button that closes the fullscreen ad. A press and release inside
 * the button dismisses its slot through the overlay group.
 */
public class CloseButtonView extends View
{
	private String label = null;
	private int slotId = -1;
	private boolean pressed = false;
	private Paint paint = null;
	private Rect buttonRect = new Rect();
	
	public CloseButtonView(Context context, String label, int slotId)
	{
		super(context);
		this.label = label;
		this.slotId = slotId;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FileUtils.scaleToScreen(18));
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setFakeBoldText(true);
	} // constructor
	
	@Override
	public void onDraw(Canvas c)
	{
		// Right and bottom are the last pixel, one less than the width and height.
		buttonRect.set(0, 0, getWidth() - 1, getHeight() - 1);
		FileUtils.drawCenteredText(c, buttonRect, pressed ? FileUtils.redFilter : null, label, paint);
	} // onDraw
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		int action = e.getAction();
		// Right and bottom edges are exclusive: with width 100, x = 100 counts as outside.
		boolean inside = e.getX() >= 0 && e.getY() >= 0 && e.getX() < getWidth() && e.getY() < getHeight();
		
		if (action == MotionEvent.ACTION_DOWN)
		{
			pressed = true;
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			// A press dragged off and released outside only clears the tint.
			if (pressed && inside)
			{
				GluCanvasOverlayGroup.instance.onViewDismissed(slotId);
			}
			pressed = false;
		}
		else if (action == MotionEvent.ACTION_CANCEL)
		{
			pressed = false;
		}
		
		// Redraws after every event so the tint follows pressed; returning true keeps the whole
		// gesture coming here.
		invalidate();
		return true;
	} // onTouchEvent
} // class CloseButtonView
