/*
 * Draws an on-screen cursor moved by the d-pad or a touchpad on devices where
 * DeviceProfile.hasSonyR800 is true, and turns d-pad center presses into clicks. The key and
 * motion handlers only record pressed directions and touchpad deltas. Each onDraw moves the
 * position by a step scaled to the elapsed time, clamps it to the screen, moves the overlay view
 * and invalidates itself to keep the loop going. A click goes first to the overlay view under the
 * cursor center, and otherwise to TouchInput as a touch down or up.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.spacebros.R;

//--------------------------------------------------------------------------------------------
public class VirtualCursorView extends View
{
	public static VirtualCursorView instance = null;
	
	private Drawable cursorDrawable = null;
	
	/**
	 * Cursor center in screen pixels, read back from posX and posY by clampPosition.
	 */
	private int centerX = 0;
	private int centerY = 0;
	private int width = 2;
	private int height = 2;
	/**
	 * Position in FileUtils.toHigh16 units; clampPosition converts it back to pixels with
	 * getHigh16.
	 */
	private int posX = 0;
	private int posY = 0;
	
	private boolean upPressed = false;
	private boolean downPressed = false;
	private boolean leftPressed = false;
	private boolean rightPressed = false;
	
	/**
	 * Touchpad deflection in -100..100, set by handleMotion and applied every frame until a touch
	 * up zeroes it.
	 */
	public int deltaX = 0;
	public int deltaY = 0;
	
	/**
	 * True between a click press and its release. clickedSlot is the overlay view hit on press,
	 * and it also receives the release.
	 */
	private boolean clickHeld = false;
	private int clickedSlot = -1;
	
	/**
	 * Time of the previous frame. A visibility change resets it, so the first frame afterwards
	 * does not jump by the time spent hidden.
	 */
	private long lastTickTime = 0L;
	

	// ----------------------------------------------------------------------------------------
	public VirtualCursorView(Context context)
	{
		super(context);
		setId(4342356);
		instance = this;
		
		cursorDrawable = FileUtils.getDrawable(R.drawable.glucursor);
		centerX = FileUtils.getScreenWidth() >> 1;
		centerY = FileUtils.getScreenHeight() >> 1;
		
		// The cursor starts at the screen center.
		posX = FileUtils.toHigh16(centerX);
		posY = FileUtils.toHigh16(centerY);
		
		// The cursor is 1/16 of the screen height tall, with the width keeping the drawable's
		// aspect ratio; an 800 px screen gives 50 px, and a 32x48 drawable then gives width 33.
		height = FileUtils.getScreenHeight() >> 4;
		width = (height * cursorDrawable.getIntrinsicWidth()) / cursorDrawable.getIntrinsicHeight();
	}
	
	
	// ----------------------------------------------------------------------------------------
	private int scaledDelta(int amount, int dt)
	{
		// At amount 100 the cursor moves 80% of the smaller screen side per second, in toHigh16
		// units. With dt 16 and amount 60 that is 0.8 x 0.016 x 0.6, about 0.77% of the side. The
		// long arithmetic keeps the intermediate products from overflowing an int.
		return (int) (FileUtils.toHigh16(Math.min(FileUtils.getScreenWidth(), FileUtils.getScreenHeight())) * 80L / 100L * dt / 1000L * amount / 100L);
	}
	
	
	// ----------------------------------------------------------------------------------------
	private void updateClick(boolean pressed)
	{
		// Acts only on a change. A release goes to the view hit at press time and falls back to a
		// TouchInput touch up at the center. A repeated press or release does nothing.
		if (!pressed && clickHeld)
		{
			if (!GluCanvasOverlayGroup.instance.dispatchTouchToView(clickedSlot, pressed, centerX, centerY))
			{
				TouchInput.instance.sendTouch(MotionEvent.ACTION_UP, centerX, centerY, 1024);
			}
			
			clickHeld = false;
		}
		else if (pressed && !clickHeld)
		{
			TouchInput.instance.reset();
			
			// The hit test happens only on press; the release reuses clickedSlot even if the
			// cursor has moved since.
			clickedSlot = GluCanvasOverlayGroup.instance.hitTestView(centerX, centerY);
			if (!GluCanvasOverlayGroup.instance.dispatchTouchToView(clickedSlot, pressed, centerX, centerY))
			{
				TouchInput.instance.sendTouch(MotionEvent.ACTION_DOWN, centerX, centerY, 1024);
			}
			
			clickHeld = true;
		}		
	}
	

	// ----------------------------------------------------------------------------------------
	private boolean isTouchForCursor(MotionEvent event)
	{
		// Claims only touchpad events, and only while the cursor is shown on a supported device.
		if (!isInputAvailable() || !isVisible()) return false;
		
		if (DeviceProfile.hasSonyR800()) return InputHelper.isTouchpadEvent(event);
		
		return false;
	}

	
	// ----------------------------------------------------------------------------------------
	public static boolean isInputAvailable()
	{
		return DeviceProfile.hasSonyR800();
	}
	

	// ----------------------------------------------------------------------------------------
	private void clampPosition()
	{
		// Keeps the position within 0 to one pixel short of the screen size, in toHigh16 units. It
		// then recomputes the center and moves the overlay view to match it.
		if (posX < 0)
		{
			posX = 0;
		}
		else if (posX >= FileUtils.toHigh16(FileUtils.getScreenWidth()))
		{
			posX = FileUtils.toHigh16(FileUtils.getScreenWidth()) - FileUtils.toHigh16(1);
		}
				
		if (posY < 0)
		{
			posY = 0;
		}
		else if (posY >= FileUtils.toHigh16(FileUtils.getScreenHeight()))
		{
			posY = FileUtils.toHigh16(FileUtils.getScreenHeight()) - FileUtils.toHigh16(1);
		}

		centerX = FileUtils.getHigh16(posX);
		centerY = FileUtils.getHigh16(posY);
		
		GluCanvasOverlayGroup.instance.moveView(GluCanvasOverlayGroup.GCOVG_VIRTUAL_CURSOR_VIEW, getCursorLeft(), getCursorTop());
	}
	
	
	// ----------------------------------------------------------------------------------------
	public int getCursorLeft()
	{
		// Left edge of the drawable relative to the center: center 240 with width 33 gives left
		// 224.
		return centerX - (width >> 1);
	}

	
	// ----------------------------------------------------------------------------------------
	public int getCursorTop()
	{
		return centerY - (height >> 1);
	}
	
	
	// ----------------------------------------------------------------------------------------
	public int getCursorRight()
	{
		// Inclusive edge: left 224 with width 33 gives right 256.
		return getCursorLeft() + width - 1;
	}

	
	// ----------------------------------------------------------------------------------------
	public int getCursorBottom()
	{
		return getCursorTop() + height - 1;
	}

	
	// ----------------------------------------------------------------------------------------
	public boolean isVisible()
	{
		return getVisibility() == View.VISIBLE;
	}

	
	// ----------------------------------------------------------------------------------------
	public void setCursorActive(boolean active)
	{
		// Shows or hides the cursor through the overlay group; does nothing on unsupported
		// devices.
		if (isInputAvailable())
		{
			GluCanvasOverlayGroup.instance.setViewVisible(GluCanvasOverlayGroup.GCOVG_VIRTUAL_CURSOR_VIEW, active);
		}
	}
	

	// ----------------------------------------------------------------------------------------
	public boolean handleKey(KeyEvent event)
	{
		// Returns true only for consumed keys, which are the center click and the four directions.
		// Other keys, a hidden cursor or an unsupported device give false.
		if (!isInputAvailable() || !isVisible()) return false;
		
		int keyCode = event.getKeyCode();
		
		// The d-pad center acts as the click.
		if (DeviceProfile.hasSonyR800() && keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			GameDebug.logWarning("Cursor click.");
			updateClick(event.getAction() == KeyEvent.ACTION_DOWN);
		}
		else if (DeviceProfile.hasSonyR800())
		{
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
			{
				// Each flag follows the latest action, so a key up clears it; onDraw reads the
				// flags every frame.
				upPressed = event.getAction() == KeyEvent.ACTION_DOWN;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
			{
				downPressed = event.getAction() == KeyEvent.ACTION_DOWN;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				leftPressed = event.getAction() == KeyEvent.ACTION_DOWN;
			}
			else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				rightPressed = event.getAction() == KeyEvent.ACTION_DOWN;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}

	
	// ----------------------------------------------------------------------------------------
	public boolean handleMotion(MotionEvent event)
	{
		if (!isTouchForCursor(event)) return false;
		
		int action = event.getAction();
		
		boolean sonyR800      = DeviceProfile.hasSonyR800();

		if ((sonyR800) && InputHelper.isTouchpadEvent(event))
		{
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
			{
				// Touches are taken relative to a 180 px center and scaled to -100..100, with y
				// flipped so up is positive; both are clamped to -180..180.
				int dx = (int) (event.getX() - 180f);
				int dy = -((int) (event.getY() - 180f));
				
				if (dx < -180) dx = -180;
				else if (dx > 180) dx = 180;
				
				if (dy < -180) dy = -180;
				else if (dy > 180) dy = 180;
				
				// A touch at x 270 gives dx 90 and deltaX 50; a touch at y 90 gives dy 90 and
				// deltaY 50.
				deltaX = (dx * 100) / 180;
				deltaY = (dy * 100) / 180;
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
			{
				// Lifting the finger stops touchpad movement; other actions leave the last deltas
				// in place.
				deltaX = 0;
				deltaY = 0;
			}
		}
		else
		{
			return false;
		}
		
		return true;
	}
	

	// ----------------------------------------------------------------------------------------
	@Override
	public void onDraw(Canvas canvas)
	{
		long now = System.currentTimeMillis();
		// dt is the time since the previous frame, and it sets the size of this frame's movement
		// step.
		int dt = (int) (now - lastTickTime);
		lastTickTime = now;

		// While GameLet reports that the cursor cannot be drawn, nothing is drawn or moved, but
		// invalidate keeps frames coming. lastTickTime has already advanced, so the cursor does
		// not jump when drawing resumes.
		if ((DeviceProfile.hasSonyR800()) && GameLet.instance != null && !GameLet.instance.canDrawCursor())
		{
			invalidate();
		}
		else
		{
			// The cursor is drawn at the view's origin, because clampPosition positions the view
			// itself through moveView.
			cursorDrawable.setBounds(0, 0, width - 1, height - 1);
			cursorDrawable.setAlpha(224);
			cursorDrawable.draw(canvas);
			
			int dy = 0;
			int dx = 0;
			
			// D-pad keys move the cursor at 60% of full speed, and opposite keys cancel each other
			// out.
			if (upPressed) dy -= 60;
			if (downPressed) dy += 60;
			if (leftPressed) dx -= 60;			
			if (rightPressed) dx += 60;
			
			posX += scaledDelta(dx, dt);
			posY += scaledDelta(dy, dt);
			
			// Touchpad movement is added to the key movement, so both can push at once.
			posX += scaledDelta(deltaX, dt);
			posY += scaledDelta(deltaY, dt);
			
			// Must follow the position updates, because it also recomputes the center and moves
			// the overlay view.
			clampPosition();
			
			// Requesting another draw every frame keeps the cursor moving.
			invalidate();
		}
	}
	

	// ----------------------------------------------------------------------------------------
	@Override
	public void onWindowVisibilityChanged(int visibility)
	{
        GameDebug.logWarning("cursor visibility changed: " + FileUtils.visibilityName(visibility));
		// Resets the frame clock and releases any held click, so hiding the cursor during a press
		// still sends the release. This is skipped while TouchInput has no instance, because
		// updateClick's fallback needs one.
		lastTickTime = System.currentTimeMillis();
		if (TouchInput.instance != null)
		{
			updateClick(false);
			TouchInput.instance.reset();
		}
		
		super.onWindowVisibilityChanged(visibility);
	}
}
