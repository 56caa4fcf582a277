/*
 * Records one overlay view's numeric id, bounds rectangle and a visibility flag. setBounds and
 * setVisible return whether the stored state changed, so callers can skip unneeded work.
 * handleTouch passes touches to the view, and getViewName maps the id to a label used in logging.
 */
package com.nordanix.android;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class ViewSlot {
	public Rect bounds = new Rect(0, 0, 1, 1);
	public boolean visible = false;
	public View view = null;
	public int id = -1;
	
	public ViewSlot(View v, int id) {
		GameDebug.logWarning("v=" + (v == null ? "null" : "not null"));
		view = v;
		this.id = id;
		// visible already starts false, so this call changes nothing and returns false.
		setVisible(false);
	}
	
	public String getViewName() {
		// Ids 0 to 13 have labels; any other id gives UNKNOWN.
		switch (id) {
		case 0:
			return "VIEW_IAP_VIEW";
		case 1:
			return "VIEW_BANNER_AD";
		case 2:
			return "VIEW_LARGE_AD_BACKGROUND";
		case 3:
			return "VIEW_INTERSTITIAL_AD";
		case 4:
			return "VIEW_LARGE_AD_CLOSE_BUTTON";
		case 5:
			return "VIEW_INTERNAL_WEB_VIEW";
		case 6:
			return "VIEW_TEST_VIEW";
		case 7:
			return "VIEW_ALERT_VIEW";
		case 8:
			return "VIEW_DEBUG_WATERMARK";
		case 9:
			return "VIEW_DEBUG_CONSOLE";
		case 10:
			return "VIEW_HONEYCOMB_HOME_BUTTON";
		case 11:
			return "VIEW_HONEYCOMB_BACK_BUTTON";
		case 12:
			return "VIEW_GLU_CURSOR";
		case 13:
			return "VIEW_COUNT";
		default:
			return "UNKNOWN";
		}
	}
	
	/**
	 * Sets the bounds of this slot, returns true only if the bounds changed
	 */
	public boolean setBounds(int left, int top, int right, int bottom) {
		if (bounds.top == top && bounds.bottom == bottom
				&& bounds.left == left && bounds.right == right) {
			return false;
		} else {
			bounds.top = top;
			bounds.bottom = bottom;
			bounds.left = left;
			bounds.right = right;
			return true;
		}
	}
	
	/**
	 * Returns true if the view handled the event and the point lies within this slot's bounds
	 */
	public boolean handleTouch(MotionEvent event) {
		// Checks the View's own visibility, not this slot's visible flag.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		boolean containsPoint = FileUtils.containsPoint(bounds, x, y);
		
		// The view receives the event before the bounds test counts, so a touch outside the bounds
		// that the view consumes still returns false.
		return view.dispatchTouchEvent(event) && containsPoint;
	}
	
	public boolean setVisible(boolean visible) {
		// Only stores the flag; the view itself is not shown or hidden here.
		if (this.visible == visible) {
			return false;
		} else {
			this.visible = visible;
			return true;
		}
	}
	
}
