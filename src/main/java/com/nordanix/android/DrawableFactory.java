/*
 * Paints header and background bitmaps for a store screen and, as a side effect, publishes layout
 * rectangles and the border width through static fields. Callers read these fields after drawing.
 * Both methods fill a vertical gradient and split the width at 251/350. contentRect lies left of
 * the split and infoRect right of it, and both are shrunk by the border. The methods then draw a
 * black frame with a faint inner edge. The header variant also draws a shaded diagonal divider and
 * tab at the split. The fields are shared, so each call overwrites the rects from the previous
 * one.
 */
package com.nordanix.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableFactory {

    /**
     * Both rects are rewritten by every create call. Read them right after the call whose bitmap
     * they describe.
     */
    public static Rect contentRect = new Rect();
    public static Rect infoRect = new Rect();
    public static int borderWidth = 2;
    /**
     * Two-colour start/end pairs with alpha in the top byte: a transparent-to-faint-black shadow
     * and a faint-white-to-transparent fade.
     */
    static public final int[] shadowColorsDark = { 0, 0x10000000 };
    static public final int[] fadeColorsLight = { 0x10FFFFFF, 0x00FFFFFF };

    public static Drawable createHeaderDrawable(int width, int height) {
        Paint p = new Paint();
        p.setStrokeWidth(1);
        // Half the height, because the divider loop draws only the upper half and mirrors each row
        // into the lower half.
        int hh = height >> 1;
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        FileUtils.drawGradientRect(c, StoreConfig.gradientColorsA, true, 0, 0, width, height);
        // draw gradient curve
        int sx = (width * 251) / 350;
        // The content area starts one pixel past x = height, which leaves a block on the left as
        // wide as the header is tall.
        contentRect.left = height + 1;
        contentRect.right = sx - 1;
        contentRect.top = 1;
        contentRect.bottom = height - 1;
        // The info area starts 15 scaled units past the split, clear of the slanted divider.
        infoRect.left = sx + 1 + FileUtils.scaleTo320(15);
        infoRect.right = width - 1;
        infoRect.top = 1;
        infoRect.bottom = height - 1;
        // Row y fills from x = sx + 15y/25 to the right edge, so y = 25 starts 15 pixels right of
        // sx. Each row is mirrored at height - y - 1, which makes the divider slant furthest right
        // at mid-height. The colour uses y against the full height, so only the first half of the
        // gradient pair is reached.
        for (int y = 0; y <= hh; y++) {
            int x = sx + ((15 * y) / 25);
            p.setColor(FileUtils.interpolateColor(y, 0, height, StoreConfig.gradientColorsB[0],
                    StoreConfig.gradientColorsB[1]));
            c.drawLine(x, y, width, y, p);
            c.drawLine(x, height - y - 1, width, height - y - 1, p);
        }
        // draw extra tab
        int tx = FileUtils.scaleTo320(4);
        int wx = FileUtils.scaleTo320(6);
        int ww = FileUtils.scaleTo320(15);
        // On even heights the top-half lines stop one row above hh, where the bottom-half lines
        // end. For a height of 40, hh is 20 and eh is 19. For 41, both are 20, the shared middle
        // row.
        int eh = ((height & 1) != 0) ? hh : (hh - 1);
        ww = FileUtils.scaleTo320(15);
        // Each column draws a shadow stroke right of sx and a fade stroke at sx - x. Both colours
        // are computed from the right-hand position before xx is reassigned.
        for (int x = 0; x < tx; x++) {
            int xx = sx + (tx - x);
            int color = FileUtils.interpolateColorWithAlpha(xx, sx, sx + tx, shadowColorsDark[0], shadowColorsDark[1]);
            p.setColor(color);
            c.drawLine(xx, 0, xx + ww - 1, eh, p);
            c.drawLine(xx, height - 1, xx + ww - 1, hh, p);
            color = FileUtils.interpolateColorWithAlpha(xx, sx, sx + tx, fadeColorsLight[0], fadeColorsLight[1]);
            xx = sx - x;
            p.setColor(color);
            c.drawLine(xx, 0, xx + ww - 1, eh, p);
            c.drawLine(xx, height - 1, xx + ww - 1, hh, p);
        }
        // One extra faint stroke sits further left, past the tab, at sx - tx - wx.
        int xx = sx - tx - wx;
        p.setColor(fadeColorsLight[0]);
        c.drawLine(xx, 0, xx + ww - 1, eh, p);
        c.drawLine(xx, height - 1, xx + ww - 1, hh, p);
        // border stuff
        borderWidth = FileUtils.scaleTo320(2);
        infoRect.right -= borderWidth;
        infoRect.top += borderWidth;
        infoRect.bottom -= borderWidth;
        contentRect.top += borderWidth;
        contentRect.bottom -= borderWidth;
        p.setColor(Color.BLACK);
        // Pass n paints the n-th row and column in from all four edges.
        for (int n = 0; n < borderWidth; n++) {
            c.drawLine(0, n, width, n, p);
            c.drawLine(0, height - n - 1, width, height - n - 1, p);
            c.drawLine(n, 0, n, height, p);
            c.drawLine(width - n - 1, 0, width - n - 1, height, p);
        }
        // Single black pixels just inside each corner round off the inner corners of the frame.
        c.drawPoint(borderWidth, borderWidth, p);
        c.drawPoint(width - borderWidth - 1, borderWidth, p);
        c.drawPoint(borderWidth, height - borderWidth - 1, p);
        c.drawPoint(width - borderWidth - 1, height - borderWidth - 1, p);
        // The faint inner edge lies one pixel inside the black frame and stops short of the
        // corners.
        p.setColor(fadeColorsLight[0]);
        c.drawLine(borderWidth + 1, borderWidth, width - borderWidth - 2, borderWidth, p);
        c.drawLine(borderWidth + 1, height - borderWidth - 1, width - borderWidth - 2, height - borderWidth - 1, p);
        c.drawLine(borderWidth, borderWidth + 1, borderWidth, height - borderWidth - 2, p);
        c.drawLine(width - borderWidth - 1, borderWidth + 1, width - borderWidth - 1, height - borderWidth - 1, p);
        return new BitmapDrawable(bm);
    }

    /**
     * Uses the same gradient, rect layout and frame as the header but without the divider and tab,
     * so the static rects get identical values from either method.
     */
    public static Drawable createBackgroundDrawable(int width, int height) {
        Paint p = new Paint();
        p.setStrokeWidth(1);
        int hh = height >> 1;
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        FileUtils.drawGradientRect(c, StoreConfig.gradientColorsA, true, 0, 0, width, height);
        int sx = (width * 251) / 350;
        contentRect.left = height + 1;
        contentRect.right = sx - 1;
        contentRect.top = 1;
        contentRect.bottom = height - 1;
        infoRect.left = sx + 1 + FileUtils.scaleTo320(15);
        infoRect.right = width - 1;
        infoRect.top = 1;
        infoRect.bottom = height - 1;
        // border stuff
        borderWidth = FileUtils.scaleTo320(2);
        infoRect.right -= borderWidth;
        infoRect.top += borderWidth;
        infoRect.bottom -= borderWidth;
        contentRect.top += borderWidth;
        contentRect.bottom -= borderWidth;
        p.setColor(Color.BLACK);
        for (int n = 0; n < borderWidth; n++) {
            c.drawLine(0, n, width, n, p);
            c.drawLine(0, height - n - 1, width, height - n - 1, p);
            c.drawLine(n, 0, n, height, p);
            c.drawLine(width - n - 1, 0, width - n - 1, height, p);
        }
        c.drawPoint(borderWidth, borderWidth, p);
        c.drawPoint(width - borderWidth - 1, borderWidth, p);
        c.drawPoint(borderWidth, height - borderWidth - 1, p);
        c.drawPoint(width - borderWidth - 1, height - borderWidth - 1, p);
        p.setColor(fadeColorsLight[0]);
        c.drawLine(borderWidth + 1, borderWidth, width - borderWidth - 2, borderWidth, p);
        c.drawLine(borderWidth + 1, height - borderWidth - 1, width - borderWidth - 2, height - borderWidth - 1, p);
        c.drawLine(borderWidth, borderWidth + 1, borderWidth, height - borderWidth - 2, p);
        c.drawLine(width - borderWidth - 1, borderWidth + 1, width - borderWidth - 1, height - borderWidth - 1, p);
        return new BitmapDrawable(bm);
    }

}
