/*
 * Web overlay view that stores itself in a static instance field and ties back navigation to the
 * menu web view slot of GluCanvasOverlayGroup. When history is empty, back hides that slot, and
 * hasBackAction reports whether the slot is visible.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GluWebView extends OverlayWebView {



    @Override
    protected void onBackPressed() {
        GameDebug.logWarning("back pressed with empty history");
        GluCanvasOverlayGroup.instance.setViewVisible(GluCanvasOverlayGroup.GCOVG_MENU_WEBVIEW, false);
    }

    public final boolean hasBackAction() {
        // False when the overlay group has not been created yet.
        return GluCanvasOverlayGroup.instance != null &&
                GluCanvasOverlayGroup.instance.isViewVisible(GluCanvasOverlayGroup.GCOVG_MENU_WEBVIEW);
    }

    public static GluWebView instance = null;
    public Paint paint = null;

    public GluWebView(Context context, AttributeSet attrs)
    {
        super(context);
        setId(4342358);
        // Each construction replaces instance, so the field refers to the most recently built
        // view.
        instance = this;
        GameDebug.logWarning("Initializing web subview.");
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStrokeWidth(1.0F);
        paint.setColor(Color.WHITE);
        setWebViewClient(new WebViewClientImpl(this));
    }

    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        drawOverlay(canvas, true);
        // Invalidating inside onDraw schedules the next draw, so the overlay redraws every frame.
        invalidate();
    }

    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
        GameDebug.logWarning("web view pressed=" + keyCode);
        return super.onKeyDown(keyCode, e);
    }

    public boolean onKeyUp(int keyCode, KeyEvent e)
    {
        GameDebug.logWarning("web view released=" + keyCode);
        return super.onKeyUp(keyCode, e);
    }

    public boolean onTouchEvent(MotionEvent e)
    {
        // Logs every touch before normal web view handling.
        GameDebug.logTouch("web view ", e);
        return super.onTouchEvent(e);
    }

}
