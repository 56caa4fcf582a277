/*
 * Base for rows laid out on GnsPanel: every widget starts at the panel's medium margin on the
 * left, and its vertical span comes from top and height. Right and bottom are inclusive, so each
 * is start plus size minus 1. Subclasses supply activation, drawing and touch handling. Events go
 * to native code through GluJNI keyed by gnsId, where -1 means the widget has no native id.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Widget {
   public int bottom = -1;
   public boolean focused = false;
   public int gnsId = -1;
   public int height = -1;
   public String label = null;
   public int left = -1;
   public int right = -1;
   public int top = -1;
   public int width = -1;


   public Widget(int width, int height, int top, int gnsId) {
      // setTop runs while height still holds its default, so bottom is briefly wrong until
      // setHeight recomputes it from the final top and height.
      this.setWidth(width);
      this.gnsId = gnsId;
      this.setTop(top);
      this.setHeight(height);
   }

   public abstract void activate();

   public abstract void draw(Canvas canvas);

   public void drawLabel(Canvas canvas) {
      if(this.label != null) {
         float textSize = GnsPanel.instance.labelPaint.getTextSize();
         // The centre uses integer division of the span, and adding half the text size to it
         // roughly centres the glyphs. For example, top 10, bottom 29 and text size 12 give centre
         // 19 and baseline 25.
         float centerY = this.top + (this.bottom - this.top) / 2;
         float baseline = textSize / 2.0F + centerY;
         float x = this.left + GnsPanel.marginSmall;
         Paint paint = GnsPanel.instance.labelPaint;
         canvas.drawText(this.label, x, baseline, paint);
      }

   }

   public final String getLabel() {
      return this.label;
   }

   public abstract boolean handleTouch(int action, int x, int y);

   public final void setLabel(String label) {
      this.label = label;
   }

   /**
    * A null data string sends no payload; otherwise the string is converted to bytes for the
    * native call.
    */
   public void sendGnsEvent(int event, String data) {
      if(this.gnsId == -1) {
         GameDebug.logWarning("GNS callback triggered for invalid widget.");
      } else {
         byte[] bytes;
         if(data == null) {
            bytes = null;
         } else {
            bytes = FileUtils.toBytes(data);
         }

         GluJNI.gnsCallbackEvent(this.gnsId, event, bytes);
      }
   }

   public void sendSimpleGnsEvent(int event) {
      this.sendGnsEvent(event, null);
   }

   public void setHeight(int height) {
      this.height = height;
      // Example: top 10 and height 20 give bottom 29, the last row the widget covers.
      this.bottom = this.top + this.height - 1;
   }

   public void setTop(int top) {
      this.top = top;
      this.bottom = this.top + this.height - 1;
   }

   public void setWidth(int width) {
      this.width = width;
      // The horizontal position is always reset to the medium margin, so a widget's left edge
      // cannot differ from the margin.
      this.left = GnsPanel.marginMedium;
      this.right = this.left + this.width - 1;
   }
}
