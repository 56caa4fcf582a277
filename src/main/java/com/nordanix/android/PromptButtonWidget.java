package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A settings row with a title at the left and a button box (bounds) in its right half. The
 * widget that opened its prompt is activePrompt; the chosen value goes to the game as the GNS
 * event of the widget's gnsId.
 */
public abstract class PromptButtonWidget extends Widget
{
	public static PromptButtonWidget activePrompt = null;
	
	public Rect bounds = new Rect();
	
	// set while the prompt is open over other widgets
	public boolean promptOpen = false;
	public boolean pressed = false;
	
	public PromptButtonWidget(String title, int width, int height)
	{
		super(width, height, 0, -1);
		setLabel(title);
		// Bounds exist from the start; a widget moved later with setTop needs activate again, as
		// addListItem does.
		activate();
	} // constructor
	
	@Override
	public void activate()
	{
		// A widget at left 0 and 296 wide gets its button box from 148 to its right edge.
		bounds.set(left + (width >> 1), top, right, bottom);
	} // activate
	
	public void notifySelected(int value)
	{
		sendSimpleGnsEvent(value);
	} // notifySelected
	
	public void drawBackground(Canvas canvas)
	{
		drawLabel(canvas);
		
		FileUtils.drawGradientRect(canvas, pressed ? NavWidgetPanel.pressedRowColors : NavWidgetPanel.rowColors,
				true, bounds.left, bounds.top, bounds.right, bounds.bottom);
		// Copied into the shared RectF because drawRoundRect takes a RectF.
		NavWidgetPanel.bounds.set(bounds);
		canvas.drawRoundRect(NavWidgetPanel.bounds, NavWidgetPanel.borderPadding, NavWidgetPanel.borderPadding, NavWidgetPanel.instance.borderPaint);
	} // drawBackground
	
	public void drawText(Canvas canvas, String text)
	{
		// The baseline sits half the text size below the box's middle: box 100 to 136 with size 14
		// gives 125.
		canvas.drawText(text, bounds.left + ((bounds.right - bounds.left) >> 1),
				bounds.top + ((bounds.bottom - bounds.top) >> 1) + NavWidgetPanel.instance.centerTextPaint.getTextSize() / 2.0F,
				NavWidgetPanel.instance.centerTextPaint);
	} // drawText
} // class PromptButtonWidget
