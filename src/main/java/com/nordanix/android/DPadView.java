package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.spacebros.R;

/**
 * Overlay slots 10 and 11: the on-screen home and back buttons for devices without hardware keys
 * (ViewSlot names them VIEW_HONEYCOMB_HOME_BUTTON and VIEW_HONEYCOMB_BACK_BUTTON). The game places
 * them with system events 16 and 17; a press is passed to the game as that key.
 */
public class DPadView extends View
{
	private int keyCode = KeyEvent.KEYCODE_BACK;
	private String label = null;
	private boolean pressed = false;
	private Paint paint = null;
	private Rect buttonRect = new Rect();
	
	public DPadView(Context context, boolean home)
	{
		super(context);
		
		// Anything but home is Back.
		keyCode = home ? KeyEvent.KEYCODE_HOME : KeyEvent.KEYCODE_BACK;
		label = FileUtils.getString(home ? R.string.IDS_DPAD_HOME : R.string.IDS_DPAD_BACK);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(FileUtils.scaleToScreen(14));
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Paint.Align.CENTER);
	} // constructor
	
	public int getPadWidth()
	{
		// 64x40 in screen-scaled units.
		return FileUtils.scaleToScreen(64);
	} // getPadWidth
	
	public int getPadHeight()
	{
		return FileUtils.scaleToScreen(40);
	} // getPadHeight
	
	@Override
	public void onDraw(Canvas c)
	{
		buttonRect.set(0, 0, getWidth() - 1, getHeight() - 1);
		// Dimmed while idle, red while pressed.
		FileUtils.drawCenteredText(c, buttonRect, pressed ? FileUtils.redFilter : FileUtils.darkFilter, label, paint);
	} // onDraw
	
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		int action = e.getAction();
		
		// A second down without an up in between is ignored, so the game never gets two key downs.
		if (action == MotionEvent.ACTION_DOWN && !pressed)
		{
			pressed = true;
			// Goes through GameLet's key handlers, the same path as a hardware key.
			GameLet.instance.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
		else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressed)
		{
			pressed = false;
			GameLet.instance.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		}
		
		invalidate();
		// Consumes every event, so touches on the button do not reach the game.
		return true;
	} // onTouchEvent
} // class DPadView
