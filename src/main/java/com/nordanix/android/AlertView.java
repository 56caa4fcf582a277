/*
 * Shows timed, non-blocking text alerts one at a time over the game. enqueue appends to a static
 * queue shared by all callers. showNext pops the head, wraps its text and makes the overlay slot
 * visible, or hides the slot once the queue is empty. Each onDraw subtracts the wall-clock time
 * since the previous frame from displayTime, fades the alert out over its final second, draws an
 * icon with shadowed lines beside it, and calls invalidate so drawing repeats until the queue
 * drains. The constructor stores itself in the static instance, which enqueue needs in order to
 * start display immediately.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nordanix.android.spacebros.R;

import java.util.Vector;

public class AlertView extends View {
	public static AlertView instance = null;
	/**
	 * Holds AlertEntry objects in arrival order; entries are removed only from index 0, in
	 * showNext.
	 */
	public static Vector/*<AlertEntry>*/ alertQueue = new Vector();
	
	/**
	 * Wrapped lines of the alert being shown, or null when nothing is showing; enqueue tests for
	 * null to decide whether to start display.
	 */
	public Vector currentMessage = null;
	/**
	 * Remaining display time in milliseconds, reduced by elapsed time on every draw.
	 */
	public int displayTime = 0;
	
	private int margin = 2;
	private int fontSize = 1;
	
	private Paint paint = null;
	
	private int alpha = 0;
	
	private long startTime = 0;
	
	public AlertView(Context context) {
		super(context);
		setId(4342357);
		
		instance = this;
		
		margin = FileUtils.scaleToScreen(margin);
		// Font size is one third of the inner icon width, e.g. an inner width of 75 px gives 25 px
		// text.
		fontSize = getInnerWidth() / 3;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setColor(0xFFFFFF);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setFakeBoldText(true);
	}
	
	/**
	 * Draws a black copy offset 2 px right and down, then the white text on top, both at the
	 * current fade alpha; subtracting the negative ascent turns y from the top of the text into
	 * its baseline.
	 */
	private void drawShadowedText(Canvas g, String s, int x, int y) {
		paint.setColor((alpha << 24) | 0);
		g.drawText(s, x + 2, y - paint.ascent() + 2, paint);
		
        paint.setColor((alpha << 24) | 0xFFFFFF);
        g.drawText(s, x, y - paint.ascent(), paint);
	}
	
	public static void enqueue(String message, int duration) {
		GameDebug.logWarning("Queueing nonmodal alert. Duration=" + duration + "   message=" + message);
		AlertEntry entry = new AlertEntry();
		entry.message = message;
		entry.duration = duration;
		alertQueue.addElement(entry);
		
		// Display starts here only when nothing is showing; otherwise onDraw picks up the entry
		// after the current alert expires.
		if (instance != null && instance.currentMessage == null) {
			instance.showNext();
		}
	}
	
	public static boolean hasQueued() {
		return alertQueue.size() > 0;
	}
	
	public static int getAlertWidth() {
		// The alert icon is a square whose side is one sixth of the screen height, e.g. 80 px on a
		// 480 px tall screen.
		return FileUtils.getScreenHeight() / 6;
	}
	
	public static int getScreenWidth() {
		return FileUtils.getScreenWidth();
	}
	
	/** Returns the number of pixels the text can extend into */
	private int getTextWidth() {
		return getScreenWidth() - getAlertWidth() - 2 * margin;
	}
	
	/** Returns the width of the inside of the overall alert icon */
	private int getInnerWidth() {
		return getAlertWidth() - 2 * margin;
	}
	
	public void showNext() {
		if (alertQueue.size() > 0) {
			GameDebug.logWarning("Configuring new alert and setting view to visible...");
			AlertEntry entry = (AlertEntry)alertQueue.elementAt(0);
			alertQueue.removeElementAt(0);
			
			displayTime = entry.duration;
			paint.setTextSize(fontSize);
			currentMessage = FileUtils.wrapText(entry.message, getTextWidth(), paint, getInnerWidth());
			
			startTime = System.currentTimeMillis();
			
			GluCanvasOverlayGroup.instance.setViewVisible(GluCanvasOverlayGroup.GCOVG_ALERT_VIEW, true);
		} else {
			currentMessage = null;
			
			GluCanvasOverlayGroup.instance.setViewVisible(GluCanvasOverlayGroup.GCOVG_ALERT_VIEW, false);
		}
	}
	
	@Override
	public void onDraw(Canvas g) {
		long now = System.currentTimeMillis();
		// Elapsed time, not frame count, drives expiry, so a 3000 ms alert lasts about three
		// seconds at any frame rate.
		displayTime -= (int)(now - startTime);
		startTime = now;
		
		if (currentMessage == null || displayTime <= 0) {
			showNext();
			
			if (currentMessage == null) {
				return;
			}
		}
		
		if (displayTime >= 1000) {
			alpha = 192;
		} else {
			// Linear fade over the last second: 500 ms left gives 192 * 500 / 1000 = 96.
			alpha = 192 * displayTime / 1000;
		}
		
		// The icon is inset by a quarter of the alert width on each side: with width 80, m is 20
		// and the icon spans 20 to 60.
		int m = (getAlertWidth()) >> 2;
		Drawable nonmodal = FileUtils.getDrawable(R.drawable.nonmodalalert);
		nonmodal.setBounds(m, m, getAlertWidth() - m, getAlertWidth() - m);
		nonmodal.setAlpha(alpha);
		nonmodal.draw(g);
		
		// Centres the block of lines vertically in the alert height: width 80, text size 25 and
		// two lines give 40 - 25 = 15.
		int y = (getAlertWidth() >> 1) - (int)((paint.getTextSize() * (currentMessage.size())) / 2.0f);
		
		for (int i = 0; i < currentMessage.size(); i++) {
			drawShadowedText(g, (String)currentMessage.elementAt(i), getAlertWidth() + margin, y);
			y += paint.getTextSize();
		}
		
		// Requests another frame so the countdown and fade keep advancing.
		invalidate();
	}
	
	@Override
	public void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) {
			// Restarting the clock when the view is shown keeps time spent hidden from being
			// subtracted on the next draw.
			startTime = System.currentTimeMillis();
		}
	}
	
}
