package com.nordanix.stub;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Stand-in for the system WebView's view part (the browser engine's view delegate), which
 * Robolectric's WebView leaves out: the view takes the size and place its parent gives it, takes
 * the focus when asked, and a key the page does not use goes to the view's own key handling
 * (onKeyDown/onKeyUp). Pages are still
 * Robolectric's (ShadowWebView). robolectric.properties names it.
 */
@Implements(WebView.class)
public class ShadowWebViewDelegate extends ShadowWebView
{
	@RealObject
	private WebView view;

	@ForType(View.class)
	interface ViewReflector
	{
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);

		void setMeasuredDimension(int width, int height);
	}

	@ForType(ViewGroup.class)
	interface ViewGroupReflector
	{
		@Direct
		boolean requestFocus(int direction, Rect previouslyFocusedRect);
	}

	@Implementation
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		// An unspecified spec gives 0 here, where a real WebView measures its page.
		Reflector.reflector(ViewReflector.class, view).setMeasuredDimension(View.getDefaultSize(0, widthSpec),
			View.getDefaultSize(0, heightSpec));
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom)
	{
		return Reflector.reflector(ViewReflector.class, view).setFrame(left, top, right, bottom);
	}

	@Implementation
	public boolean requestFocus(int direction, Rect previouslyFocusedRect)
	{
		return Reflector.reflector(ViewGroupReflector.class, view).requestFocus(direction, previouslyFocusedRect);
	}

	@Implementation
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		return event.dispatch(view, null, view);
	}
}
