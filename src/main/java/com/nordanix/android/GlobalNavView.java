/*
 * A web view that paints its own "about" page while tab 0 of GlobalNavView2 is selected. That page
 * is a tiled background, a title, wrapped text on a rounded translucent panel, and
 * NavWidgetPanel.instance. On Gingerbread and later it tracks scrolling itself: touch moves update
 * scrollOffset, computeVerticalScrollOffset reports that offset, and onDraw translates the canvas
 * by it. On any other tab it draws as a plain web view plus drawOverlay. setWrappedText must run
 * before the first custom draw or height computation, because lines starts null.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.MotionEvent;

import com.nordanix.android.spacebros.R;

import java.util.Vector;

public class GlobalNavView extends BaseWebView {

    /**
     * These defaults are static, so every instance shares them, and the constructor replaces them
     * with screen-scaled values.
     */
    public static int margin = 9;
    public static int padding = 18;
    public static int gap = 18;
    public static int titleGap = 20;
    public static int textSize = 18;
    public Paint labelPaint = null;
    public Paint titlePaint = null;
    public Paint highlightPaint = null;
    public String text = null;
    public Vector lines = null;
    public Paint panelPaint = null;
    public String title = null;
    public int scrollY = 0;
    private int visibleHeight = 1;
    private int contentExtent = 1;
    private int scrollOffset = 0;
    private int lastTouchY = 0;

    public GlobalNavView() {
        super(GameLet.instance);
        setId(R.id.gns_about_view);
        GameDebug.logWarning("~~ GlobalNavMainView created");
        setId(1201);
        setWebViewClient(new GlobalNavWebViewClient(this));
        // Sizes are scaled before the paints are built, so labelPaint gets the scaled text size.
        updateSizes();
        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(textSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(0xFF000000);
        titlePaint = new Paint(labelPaint);
        titlePaint.setColor(0xFF303030);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setFakeBoldText(true);
        highlightPaint = new Paint(titlePaint);
        highlightPaint.setColor(0xFFFFFFFF);
        panelPaint = new Paint();
        panelPaint.setAntiAlias(true);
        panelPaint.setColor(0xA0FFFFFF);
        title = FileUtils.getString(R.string.IDS_GNS_ABOUT);
        // Later code reaches the panel only through NavWidgetPanel.instance, not through this
        // object.
        new NavWidgetPanel(GlobalNavView2.layoutWidth - (margin << 1), titleGap);
    }

    private void updateSizes() {
        margin = FileUtils.scaleToScreen(9);
        padding = FileUtils.scaleToScreen(18);
        gap = FileUtils.scaleToScreen(6);
        textSize = FileUtils.scaleToScreen(15);
        titleGap = FileUtils.scaleToScreen(20);
    }

    /**
     * Each wrapped line takes one textSize of height. This needs lines to be non-null.
     */
    private final int contentHeight() {
        return textSize * lines.size();
    }

    /**
     * Wrapping leaves a margin and padding on both sides. A layout width of 320 with margin 9 and
     * padding 18 gives 266.
     */
    private final int wrapWidth() {
        return GlobalNavView2.layoutWidth - (margin << 1) - (padding << 1);
    }

    private boolean isGingerbreadOrLater() {
        return (GameLet.instance.sdkVersion >= Build.VERSION_CODES.GINGERBREAD);
    }

    @Override
    public void goBack() {
        GlobalNavView2.instance.goBack();
    }

    public void drawCenteredLabel(Canvas c, String text, int y) {
        // The text is drawn twice: a white copy one pixel lower, then the darker title on top, for
        // an embossed look. It is left-aligned at margin plus marginSmall.
        c.drawText(text, margin + NavWidgetPanel.marginSmall, (textSize >> 1) + y + 1, highlightPaint);
        c.drawText(text, margin + NavWidgetPanel.marginSmall, (textSize >> 1) + y, titlePaint);
    }

    public void setWrappedText(String text) {
        this.text = text;
        lines = FileUtils.wrapText(text, wrapWidth(), labelPaint);
    }

    /**
     * The scrollable height is at least the view's own height. It is cached in contentExtent,
     * which bounds scrolling in onTouchEvent.
     */
    public int computeHeight() {
        contentExtent = Math.max((margin << 1) + (padding << 1) + (titleGap << 1) + contentHeight()
                + NavWidgetPanel.instance.getHeight(), getHeight());
        return contentExtent;
    }

    protected final boolean isActive() {
        return GlobalNavView2.instance == null ? false
                : (GlobalNavView2.instance.tabSelector.getSelectedIndex() == 0);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        // Cached so that onTouchEvent can bound scrollOffset by the visible height.
        visibleHeight = super.computeVerticalScrollExtent();
        return visibleHeight;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        scrollY = super.computeVerticalScrollOffset();
        // Before Gingerbread the web view's own offset is kept. Otherwise the locally tracked
        // scrollOffset is reported.
        if (isGingerbreadOrLater() && isActive()) {
            scrollY = scrollOffset;
        }
        return scrollY;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return isActive() && GameLet.instance.globalNavShown ? computeHeight() : super.computeVerticalScrollRange();
    }

    @Override
    public void onDraw(Canvas c) {
        if (isActive()) {
            if (isGingerbreadOrLater()) {
                // Content shifts up by the scroll offset. The shift is undone after drawing so the
                // canvas returns to its prior state.
                c.translate(0, -scrollY);
            }
            NavWidgetPanel.instance.setPanelWidth(getWidth() - (margin << 1));
            int height = computeHeight();
            Drawable drawable = GlobalNavView2.instance.iconDrawables[8];
            int top = titleGap + NavWidgetPanel.instance.getHeight();
            FileUtils.drawTiled(c, drawable, 0, 0, getWidth(), computeHeight());
            top += padding;
            drawCenteredLabel(c, title, top);
            top += textSize;
            // Panel right edge is at width minus two margins, bottom at total height minus two
            // margins, with corner radius gap.
            c.drawRoundRect(new RectF(margin, top, getWidth() - (margin << 1), height - (margin << 1)), gap, gap,
                    panelPaint);
            // ascent is negative, so subtracting it places the first line's top one margin below
            // the panel's top.
            int ty = top + margin - (int) labelPaint.ascent();
            int x = getWidth() >> 1;
            for (int n = 0; n < lines.size(); n++) {
                c.drawText((String) lines.elementAt(n), x, ty + (n * textSize), labelPaint);
            }
            NavWidgetPanel.instance.draw(c);
            if (isGingerbreadOrLater()) {
                c.translate(0, +scrollY);
            }
            // Invalidating every frame keeps the page redrawing continuously while this tab is
            // active.
            invalidate();
        } else {
            super.onDraw(c);
            drawOverlay(c);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isActive()) {
            // Touch y is shifted by the scroll offset into content coordinates, so the panel
            // hit-tests against where it was drawn. If the panel consumes the event, scrolling is
            // skipped.
            if (NavWidgetPanel.instance.onTouch(event.getAction(), (int) event.getX(), (int) event.getY()
                    + computeVerticalScrollOffset())) {
                return true;
            } else if (isGingerbreadOrLater()) {
                int action = event.getAction();
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (action == MotionEvent.ACTION_DOWN) {
                    lastTouchY = y;
                } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                    // Scroll moves twice the finger distance against the drag, so a 10 px upward
                    // drag raises the offset by 20. The result is clamped between 0 and
                    // contentExtent - visibleHeight.
                    scrollOffset -= (y - lastTouchY) << 1;
                    lastTouchY = y;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    } else if (scrollOffset > (contentExtent - visibleHeight)) {
                        scrollOffset = contentExtent - visibleHeight;
                    }
                }
            }
        }
        // Unless the panel consumed the event, the web view also receives it.
        return super.onTouchEvent(event);
    }
}
