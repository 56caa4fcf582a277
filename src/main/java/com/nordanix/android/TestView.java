/*
 * Focusable view that draws "blah blah" centred in a fixed 250 by 110 rectangle, using a paint
 * taken from ResFileDownloadView.current, and consumes every touch.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class TestView extends View {

	public TestView(Context context) {
		super(context);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	@Override
	protected void onDraw(Canvas g) {
		// ResFileDownloadView.current must be set before this view draws.
		FileUtils.drawCenteredText(g, new Rect(0, 0, 250, 110), FileUtils.redFilter, "blah blah", ResFileDownloadView.current.blackTextPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		GameDebug.logWarning("I'm touched by the sentiment.");
		// Returning true claims the whole gesture, so its later events also come here.
		return true;
	}

}
