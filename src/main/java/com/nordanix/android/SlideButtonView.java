/*
 * A bar view that shows the current tab label, a button at its right end and, when an upsell URL
 * is set, an animated icon at its left end. A tap that starts and ends right of the threshold
 * posts a message. A release on the icon opens the upsell URL. It draws only while
 * GlobalNavView2.instance is non-null and invalidates itself every frame so the icon animates.
 * Every touch event is consumed.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.spacebros.R;

public class SlideButtonView extends View {

    private boolean pressed = false;
    private boolean armed = false;
    /**
     * 0 means not yet computed. It is set once from the width, on the first draw or touch.
     */
    private int swipeThreshold = 0;
    private Paint textPaint = null;
    final GlobalNavView2 screen;
    private Rect buttonRect = new Rect();
    private Rect iconRect = new Rect();

    public SlideButtonView(GlobalNavView2 screen) {
        super(GameLet.instance);
        this.screen = screen;
        setId(R.id.gns_slide_button_view);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTextSize(FileUtils.scaleToScreen(24));
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        FileUtils.getDrawable(R.drawable.gns_glu_button1);
        FileUtils.getDrawable(R.drawable.gns_glu_button2);
        FileUtils.getDrawable(R.drawable.gns_glu_button3);
        FileUtils.getDrawable(R.drawable.gns_glu_button4);
    }

    private void updateSwipeThreshold() {
        if (swipeThreshold == 0) {
            swipeThreshold = (getWidth() * 3) / 4;
        }
    }

    @Override
    public void onDraw(Canvas c) {
        GlobalNavView2 navView = GlobalNavView2.instance;
        if (navView != null) {
            updateSwipeThreshold();
            FileUtils.drawGradientRect(c, GlobalNavView2.selectedGradient, true, 0, 0, getWidth(), getHeight());
            if (navView.upsellUrl != null) {
                Drawable upsellButton = FileUtils.getDrawable(R.drawable.gns_glu_button1);
                // Time within a 3.6 s cycle picks the frame: button1 for 0 to 2999 ms, then
                // button2, button3 and button4 for 200 ms each. For example, t = 3250 shows
                // button3.
                int t = (int)(System.currentTimeMillis() % 3600);
                if (t >= 3400) {
                    upsellButton = FileUtils.getDrawable(R.drawable.gns_glu_button4);
                }
                else if (t >= 3200) {
                    upsellButton = FileUtils.getDrawable(R.drawable.gns_glu_button3);
                }
                else if (t >= 3000) {
                    upsellButton = FileUtils.getDrawable(R.drawable.gns_glu_button2);
                }
                // The left square, as wide as the view is tall, is also the hit area that
                // onTouchEvent tests. It is only updated while an upsell URL is set.
                iconRect.left = 0;
                iconRect.right = getHeight();
                iconRect.top = 0;
                iconRect.bottom = getHeight();
                // The icon is 90 percent of the height, centred. A height of 60 gives size 54 and
                // an offset of 3.
                int size = (iconRect.bottom * 9) / 10;
                int x = iconRect.left + ((iconRect.right - iconRect.left - size) >> 1);
                int y = iconRect.top + ((iconRect.bottom - iconRect.top - size) >> 1);
                FileUtils.drawDrawableRegion(c, upsellButton, x, y, x+size, y+size);
            }
            // The button is three quarters of the height and centred vertically. Its left edge
            // mirrors the top inset from the right end: a height of 64 gives size 48, top 8, and
            // left at width - 56.
            int buttonSize = (getHeight() * 6) / 8;
            int ty = getHeight() >> 1;
            buttonRect.top = ty - (buttonSize >> 1);
            buttonRect.bottom = buttonRect.top + buttonSize - 1;
            buttonRect.left = getWidth() - (getHeight() - buttonRect.top);
            buttonRect.right = buttonRect.left + buttonSize - 1;
            // The icon is tinted red while pressed, otherwise dark.
            ColorFilter icf = pressed ? FileUtils.redFilter : FileUtils.darkFilter;
            FileUtils.drawCenteredIcon(c, buttonRect, icf, screen.iconDrawables[1]);
            // Subtracting the ascent and half the text size centres the label vertically on the
            // bar.
            c.drawText(screen.getCurrentTabLabel(), getWidth() >> 1,
                    (getHeight() >> 1) - (int) textPaint.ascent() - ((int) textPaint.getTextSize() >> 1),
                    textPaint);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        updateSwipeThreshold();
        int x = (int) evt.getX();
        int y = (int) evt.getY();
        switch (evt.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // A touch-down right of the threshold starts the slide action. A touch-down within the
            // left square, as wide as the height, sets armed instead.
            if (x > swipeThreshold) {
                pressed = true;
            } else if (x < getHeight()) {
                armed = true;
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            // The release must still be right of the threshold and inside the bar vertically, so
            // moving off the bar before lifting does not post the message. Otherwise a release
            // inside the icon square opens the upsell URL, whatever the touch-down position was.
            if (pressed && (x > swipeThreshold) && (y >= 0) && (y < getHeight())) {
                GameLet.instance.postMessage12();
            }
            else if (FileUtils.containsPoint(iconRect, x, y)) {
                if (GlobalNavView2.instance.upsellUrl != null) {
                    GameLet.instance.openUpsellUrl();
                }
            }
            // Both flags clear on every release, so the next gesture starts fresh.
            armed = false;
            pressed = false;
            break;
        }
        default:
            break;
        }
        // Returning true for every event, including ACTION_DOWN, keeps this view receiving the
        // rest of each gesture.
        return true;
    }
}
