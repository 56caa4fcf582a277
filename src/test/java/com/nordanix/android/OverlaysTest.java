package com.nordanix.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebViewClient;
import com.nordanix.stub.Host;
import com.nordanix.stub.ShadowGluJNI;
import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The views over the game, the global navigation screen, the web overlay and the virtual cursor. */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest
{
	private Host host;

	/** A finger put down and lifted at (x, y) of the window, as the window system delivers it. */
	private void tap(int x, int y)
	{
		long t = SystemClock.uptimeMillis();
		// Both events share down time t; the up comes 50 ms later. Each is stepped so it is
		// handled before the next.
		host.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		host.step();
		host.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		host.step();
	}

	/** Taps the point (x, y) of the view. */
	private void tap(View v, int x, int y)
	{
		int[] at = new int[2];
		// Point (x, y) of the view becomes window coordinates by adding the view's place in the
		// window.
		v.getLocationInWindow(at);
		tap(at[0] + x, at[1] + y);
	}

	private void key(int action, int code)
	{
		host.activity.dispatchKeyEvent(new KeyEvent(action, code));
		host.step();
	}

	/** Holds the key down until done. */
	private void hold(int code, BooleanSupplier done)
	{
		key(KeyEvent.ACTION_DOWN, code);
		// The result of the wait is not checked, and the key is released either way; the caller
		// checks where things ended.
		host.runUntil(done, 3000);
		key(KeyEvent.ACTION_UP, code);
	}

	private static Rect slot(int i)
	{
		return GluCanvasOverlayGroup.instance.views.elementAt(i).bounds;
	}

	private static boolean shown(int i)
	{
		View v = GluCanvasOverlayGroup.instance.views.elementAt(i).view;
		// isShown also requires every parent to be visible, not only the view.
		return v.getVisibility() == View.VISIBLE && v.isShown();
	}

	private static String native_(String name)
	{
		return ShadowGluJNI.calls(name).toString();
	}

	@Test
	public void alertShowsInItsSlotAndLeavesAfterItsTime()
	{
		host = Host.enterGame();
		// purchases that finished while the game ran (BillingObserver) queue two alerts; they have
		// text and no buttons
		IapManager.notifyAsyncPurchaseSuccess();
		IapManager.notifyAsyncPurchaseFailure();
		host.runUntil(() -> shown(7), 1000);
		AlertView alert = AlertView.instance;
		assertTrue(shown(7));
		// The alert fills the top sixth of the screen across its full width.
		assertEquals(new Rect(0, 0, FileUtils.getScreenWidth(), FileUtils.getScreenHeight() / 6),
			new Rect(alert.getLeft(), alert.getTop(), alert.getRight(), alert.getBottom()));
		assertEquals(FileUtils.getString(com.nordanix.android.spacebros.R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_SUCCESS), String.join(" ", alert.currentMessage));

		// after its 10 s the next one shows, then the slot is hidden
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		host.runFor(100);
		assertEquals(FileUtils.getString(com.nordanix.android.spacebros.R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_FAILURE), String.join(" ", alert.currentMessage));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		host.runUntil(() -> !shown(7), 1000);
		assertFalse(GluCanvasOverlayGroup.instance.isViewVisible(7));
		assertNull(alert.currentMessage);
	}

	@Test
	public void globalNavScreenOpensSwitchReachesGameSlideButtonCloses()
	{
		host = Host.enterGame();
		// the game sets the screen up: a web tab, a switch that is on, then opens it
		assertEquals(1, GluJNICallback.gnsEvent(2, 0, "http://127.0.0.1:18080/news.html\0".getBytes(), "News".toCharArray()));
		// Switch id 77 starts on, given value byte 1.
		assertEquals(1, GluJNICallback.gnsEvent(4, 77, new byte[] { 1 }, "Sound".toCharArray()));
		// The setup calls are cleared so only calls from the taps below are counted.
		ShadowGluJNI.reset();
		assertEquals(1, GluJNICallback.gnsEvent(1, 0, null, null));
		GlobalNavView2 gns = GlobalNavView2.instance;
		host.runUntil(() -> gns.isShown() && gns.webView.getHeight() > 0, 1000);
		assertTrue(gns.isShown());
		assertTrue(GameLet.instance.nativePaused);
		assertEquals("About", gns.getCurrentTabLabel());

		// the switch, pressed where it is drawn on the About page, turns off: event 0 for id 77
		SwitchWidget sw = (SwitchWidget) ((Vector) ReflectionHelpers.getField(NavWidgetPanel.instance, "widgets")).elementAt(0);
		// The tap hits the middle of the switch's on image, where it is drawn.
		tap(gns.webView, sw.x + sw.onDrawable.getIntrinsicWidth() / 2, sw.y + sw.onDrawable.getIntrinsicHeight() / 2);
		assertEquals("[gnsCallbackEvent(77, 0, null)]", native_("gnsCallbackEvent"));

		// the News tab loads its page
		tap(gns.tabSelector, gns.tabSelector.getWidth() * 3 / 4, gns.tabSelector.getHeight() / 2);
		assertEquals("News", gns.getCurrentTabLabel());
		assertEquals("http://127.0.0.1:18080/news.html", shadowOf(gns.webView).getLastLoadedUrl());
		// a link followed on the page loads once, inside; its page done, the history starts there
		WebViewClient client = shadowOf(gns.webView).getWebViewClient();
		// true means the link is loaded inside the view, not handed to another app.
		assertTrue(client.shouldOverrideUrlLoading(gns.webView, "http://127.0.0.1:18080/more.html"));
		assertEquals("http://127.0.0.1:18080/more.html", shadowOf(gns.webView).getLastLoadedUrl());
		assertTrue(gns.webView.loadingUrl);
		client.onPageFinished(gns.webView, "http://127.0.0.1:18080/more.html");
		assertFalse(gns.webView.loadingUrl);
		assertTrue(shadowOf(gns.webView).wasClearHistoryCalled());

		// the close end of the slide button hides the screen and the game resumes
		View slide = gns.getChildAt(0);
		// Four pixels in from the right edge is the close end of the slide button.
		tap(slide, slide.getWidth() - 4, slide.getHeight() / 2);
		host.runFor(50);
		assertFalse(gns.isShown());
		assertFalse(GameLet.instance.nativePaused);
		// The game is resumed with systemEvent 2.
		assertTrue(native_("systemEvent").contains("systemEvent(2, 0, null)"));
	}

	@Test
	public void globalNavListReportsTheChosenRowAndBackClosesTheScreen()
	{
		host = Host.enterGame();
		// a list from the game: id 50, rows 1..3 (shown sorted), row 3 chosen
		GluJNICallback.gnsEvent(5, 50, null, "Difficulty".toCharArray());
		GluJNICallback.gnsEvent(6, 1, null, "Easy".toCharArray());
		GluJNICallback.gnsEvent(6, 3, null, "Normal".toCharArray());
		GluJNICallback.gnsEvent(6, 2, null, "Hard".toCharArray());
		GluJNICallback.gnsEvent(7, 3, null, null);
		// The list is sorted by id: 1 Easy, 2 Hard, 3 Normal. So the second row is Hard, id 2.
		GluJNICallback.gnsEvent(1, 0, null, null);
		GlobalNavView2 gns = GlobalNavView2.instance;
		host.runUntil(() -> gns.isShown() && gns.webView.getHeight() > 0, 1000);
		ScrollableList list = (ScrollableList) ((Vector) ReflectionHelpers.getField(NavWidgetPanel.instance, "widgets")).elementAt(0);
		ShadowGluJNI.reset();

		// open, tap the second row (Hard): its id goes to the game
		tap(gns.webView, list.bounds.centerX(), list.bounds.centerY());
		assertSame(list, PromptButtonWidget.activePrompt);
		Rect rows = ReflectionHelpers.getField(list, "listRect");
		// A row is as tall as the closed list, so top plus 1.5 rows is the middle of the second
		// row.
		int rowHeight = list.bounds.height();
		tap(gns.webView, rows.centerX(), rows.top + rowHeight + rowHeight / 2);
		assertEquals("[gnsCallbackEvent(50, 2, null)]", native_("gnsCallbackEvent"));

		// open again and tap beside the list: it closes and nothing is chosen
		tap(gns.webView, list.bounds.centerX(), list.bounds.centerY());
		// Two pixels from the left and a row below the list is outside it.
		tap(gns.webView, 2, rows.bottom + rowHeight);
		assertFalse(list.promptOpen);
		assertEquals(1, ShadowGluJNI.calls("gnsCallbackEvent").size());

		// BACK on the About page closes the screen and the game resumes, given neither half of it
		ShadowGluJNI.reset();
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		host.runFor(50);
		assertFalse(gns.isShown());
		assertFalse(GameLet.instance.nativePaused);
		// BACK closes the screen without passing the key to the game.
		assertEquals("[][]", native_("keyPressed") + native_("keyReleased"));
	}

	@Test
	public void dpadsShowWhereTheGamePutsThemAndAPressIsTheirKey()
	{
		host = Host.enterGame();
		DPadView pad = (DPadView) GluCanvasOverlayGroup.instance.views.elementAt(10).view;
		int w = pad.getPadWidth(), h = pad.getPadHeight();
		GluJNICallback.systemEvent(14, 1, null);
		// x in bits 14..27, y in bits 0..13, anchor nibble on top: 0 = top-left corner at (x, y)
		GluJNICallback.systemEvent(16, (100 << 14) | 200, null);
		// 0x4 | 0x1: the point is two pad sizes below and right of the corner
		GluJNICallback.systemEvent(17, 0x50000000 | (300 << 14) | 400, null);
		// Slot 10 takes the first pad's place, slot 11 the second's.
		assertEquals(new Rect(100, 200, 100 + w, 200 + h), slot(10));
		assertEquals(new Rect(300 - 2 * w, 400 - 2 * h, 300 - w, 400 - h), slot(11));
		host.runUntil(() -> shown(10) && shown(11), 1000);
		assertEquals(slot(10), new Rect(pad.getLeft(), pad.getTop(), pad.getRight(), pad.getBottom()));

		// a finger on the upper pad is its key (home), not a touch of the game
		ShadowGluJNI.reset();
		tap(pad, w / 2, h / 2);
		assertEquals("[keyPressed(3)][keyReleased(3)][]", native_("keyPressed") + native_("keyReleased") + native_("pointerPressed"));
	}

	@Test
	public void virtualCursorMovesWithDpadAndClicksWhereItPoints()
	{
		// an Xperia Play: its touchpad and d-pad drive the cursor
		ShadowBuild.setManufacturer("Sony Ericsson");
		ShadowBuild.setDevice("R800i");
		host = Host.enterGame();
		GluJNICallback.systemEvent(20, 1, null);
		host.runUntil(() -> shown(12), 1000);
		VirtualCursorView cursor = VirtualCursorView.instance;
		assertTrue(shown(12));
		int x0 = cursor.getCursorLeft(), y0 = cursor.getCursorTop();

		// right held for half a second
		ShadowGluJNI.reset();
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		// Half a second of right moves the cursor over 20 pixels right and leaves its height
		// alone.
		host.runFor(500);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
		int x1 = cursor.getCursorLeft();
		assertTrue(x1 > x0 + 20);
		assertEquals(y0, cursor.getCursorTop());
		// The cursor's slot moves its left and top with the cursor and keeps its right and bottom.
		assertEquals(new Rect(x1, y0, slot(12).right, slot(12).bottom), slot(12));
		assertEquals("[]", native_("keyPressed"));

		// the centre clicks at the cursor's point, as pointer 1024
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		// right and bottom count as inside, so the width is right - left + 1. With left 10 and
		// right 19 the point is 10 + 5 = 15.
		int cx = cursor.getCursorLeft() + (cursor.getCursorRight() - cursor.getCursorLeft() + 1) / 2;
		int cy = cursor.getCursorTop() + (cursor.getCursorBottom() - cursor.getCursorTop() + 1) / 2;
		List<ShadowGluJNI.Call> press = ShadowGluJNI.calls("pointerPressed");
		assertEquals("[pointerPressed(1024, " + cx + ", " + cy + ")]", press.toString());
		assertEquals("[pointerReleased(1024, " + cx + ", " + cy + ")]", native_("pointerReleased"));

		// the large ad up, a click on its close button (slot 4, bottom right) closes it and the
		// game gets no touch
		GluJNICallback.adEvent(7, 7, null);
		host.runUntil(() -> shown(4), 1000);
		ShadowGluJNI.reset();
		Rect close = slot(4);
		// The cursor is moved until its top and left pass into the close slot.
		hold(KeyEvent.KEYCODE_DPAD_DOWN, () -> cursor.getCursorTop() > close.top);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, () -> cursor.getCursorLeft() > close.left);
		// off the screen's last column, which is in the slot but not in the button's view
		hold(KeyEvent.KEYCODE_DPAD_LEFT, () -> cursor.getCursorRight() < close.right);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER);
		// Closing the ad hides slots 2 to 4. Neither press nor release of the click reaches the
		// game.
		host.runUntil(() -> !shown(3), 1000);
		for (int i = 2; i <= 4; i++)
			assertFalse(shown(i));
		assertEquals("[]", native_("pointerPressed"));
		assertEquals("[]", native_("pointerReleased"));

		// hidden again (systemEvent 20, 0), the d-pad goes to the game
		GluJNICallback.systemEvent(20, 0, null);
		host.runUntil(() -> !shown(12), 1000);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		// With the cursor hidden, the d-pad key goes to the game unchanged.
		assertEquals("[keyPressed(" + KeyEvent.KEYCODE_DPAD_RIGHT + ")]", native_("keyPressed"));
	}
}
