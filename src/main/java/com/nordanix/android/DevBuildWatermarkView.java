/*
 * A View that holds dev-build watermark text, color and timing fields and offers static layout
 * helpers for placing the watermark, while its onDraw leaves the canvas untouched.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DevBuildWatermarkView extends View {
   private final int maxAlpha = 10000;
   private final int textColor = 16777215;
   private final int originX = 0;
   private final int alphaDim = 192;
   private long nextFrameTime = Long.MAX_VALUE;
   private int timeoutMs = 10000;
   private Paint paint = null;
   private String watermarkText = "DEV BUILD Not for sale or distribution";

   public DevBuildWatermarkView(Context context) {
      super(context);
      this.setId(4342360);
   }

   /**
    * Two pixels taller than FileUtils.scaleToScreen(32), which leaves a small gap between stacked
    * lines.
    */
   public static int getWatermarkLineHeight() {
      return FileUtils.scaleToScreen(32) + 2;
   }

   public static int getScreenWidth() {
      return FileUtils.getScreenWidth();
   }

   public static int getOffsetX() {
      return 0;
   }

   /**
    * Sits one eighth of the screen height above the bottom edge. For example, a height of 480
    * gives 480 - 60 = 420.
    */
   public static int getBottomY() {
      return FileUtils.getScreenHeight() - (FileUtils.getScreenHeight() >> 3);
   }

   @Override
   public void onDraw(Canvas canvas) {
   }
}
