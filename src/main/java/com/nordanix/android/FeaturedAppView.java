/*
 * Draws a 320x50 banner, scaled to the screen, that shows either an incentive offer (icon, earn
 * line, detail line, install label and price) or a plain banner bitmap, and opens a link when
 * tapped. Offer fields arrive through the setters and the icon download thread. isOfferReady and
 * isNormalBannerReady decide what is drawn and whether touches are taken, and an offer wins over a
 * plain banner. IncentiveAdController.incentiveMode picks the required fields, the background and
 * the tap action. The text labels are built once on the first ready draw and cached until
 * resetLabels clears them.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.spacebros.R;

import java.io.ByteArrayInputStream;

public class FeaturedAppView extends View {
   private Drawable background;
   private String clickUrl;
   private Paint detailPaint;
   private String detailLabel;
   private String earnLabel;
   private Paint earnPaint;
   /**
    * Vertical distance in pixels kept between the middle line and each of the two text rows.
    */
   private int gap;
   Drawable icon;
   Thread iconThread = null;
   private String iconUrl;
   private Paint installPaint;
   private String installLabel;
   private String installText;
   boolean normalClicked;
   Drawable normalBanner;
   String normalUrl;
   private int points;
   private String appName;
   private String price;
   private Paint pricePaint;
   private String priceLabel;
   private boolean pressed;
   /**
    * Must be above zero before either kind of offer counts as ready.
    */
   int rewardCount;
   private int smallTextSize;
   private String title;
   private int textSize;
   private String whatToGet;
   private String url;
   boolean hasNormalBanner;
   // Taken from an AppCircle offer (AppCircleInstalls.loadBannerAd); not drawn.
   private int adId;
   private int adType;
   private int imageWidth;
   private int imageHeight;
   private String trackingUrl;


   public FeaturedAppView(Context context) {
      super(context);
      this.icon = null;
      this.textSize = 0;
      this.smallTextSize = 0;
      this.whatToGet = null;
      this.points = -1;
      this.installText = null;
      this.url = null;
      this.rewardCount = 0;
      this.clickUrl = null;
      this.iconUrl = null;
      this.price = null;
      this.title = null;
      this.appName = null;
      this.gap = -1;
      this.pressed = false;
      this.background = null;
      this.earnPaint = null;
      this.detailPaint = null;
      this.installPaint = null;
      this.pricePaint = null;
      this.earnLabel = null;
      this.detailLabel = null;
      this.installLabel = null;
      this.priceLabel = null;
      this.hasNormalBanner = false;
      this.normalUrl = null;
      this.normalBanner = null;
      this.normalClicked = false;
      this.setId(4342349);
      // Sizes are given for a 320-wide base layout and scaled, so a 14 here is 14 pixels only on a
      // 320-wide screen.
      this.textSize = FileUtils.scaleTo320(14);
      this.smallTextSize = FileUtils.scaleTo320(8);
      // Mode 1 gets the full background and any other mode gets the header style, both sized to
      // the scaled 320x50 area.
      if(IncentiveAdController.incentiveMode == 1) {
         this.background = DrawableFactory.createBackgroundDrawable(this.scaledWidth(), this.scaledHeight());
      } else {
         this.background = DrawableFactory.createHeaderDrawable(this.scaledWidth(), this.scaledHeight());
      }

      this.background.setBounds(0, 0, this.scaledWidth(), this.scaledHeight());
      this.earnPaint = new Paint();
      this.earnPaint.setAntiAlias(true);
      this.earnPaint.setFilterBitmap(true);
      this.earnPaint.setTextSize(this.textSize);
      this.earnPaint.setColor(Color.WHITE);
      this.earnPaint.setTextAlign(Paint.Align.CENTER);
      this.earnPaint.setFakeBoldText(true);
      // The other three paints are copies of earnPaint, so all four share anti-aliasing, bold,
      // white colour and centre alignment and differ only in the sizes set later.
      this.detailPaint = new Paint(this.earnPaint);
      this.installPaint = new Paint(this.earnPaint);
      this.pricePaint = new Paint(this.earnPaint);
      this.gap = FileUtils.scaleTo320(4);
   }

   /**
    * Draws a copy offset by two scaled pixels in a fixed shadow colour, then the text in white on
    * top. This leaves the paint white afterwards.
    */
   private void drawShadowedText(Canvas canvas, String text, int x, int y, Paint paint) {
      int offset = FileUtils.scaleTo320(2);
      paint.setColor(-2147483648);
      canvas.drawText(text, x + offset, offset + y, paint);
      paint.setColor(Color.WHITE);
      canvas.drawText(text, x, y, paint);
   }

   final int scaledWidth() {
      return FileUtils.scaleTo320(320);
   }

   final int scaledHeight() {
      return FileUtils.scaleTo320(50);
   }

   /**
    * Puts the paint sizes back to their base values as well as clearing the labels, so the next
    * draw rebuilds every label starting from the base sizes.
    */
   public synchronized void resetLabels() {
      this.earnPaint.setTextSize(this.textSize);
      this.detailPaint.setTextSize(this.textSize);
      this.installPaint.setTextSize(this.smallTextSize);
      this.pricePaint.setTextSize(this.textSize);
      this.earnLabel = null;
      this.detailLabel = null;
      this.installLabel = null;
      this.priceLabel = null;
   }

   public boolean isContentReady() {
      return this.isOfferReady() || this.isNormalBannerReady();
   }

   public boolean isNormalBannerReady() {
      boolean ready;
      if(this.hasNormalBanner && this.normalUrl != null && this.normalBanner != null) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   /**
    * Mode 1 needs icon, price, app name, what-to-get text and a positive reward count. Otherwise
    * an offer needs allowIncentive and a ready points offer, which needs mode 0, so any mode other
    * than 0 or 1 never shows an offer.
    */
   public boolean isOfferReady() {
      boolean ready;
      if(IncentiveAdController.incentiveMode == 1) {
         if(this.icon != null && this.price != null && this.appName != null && this.whatToGet != null && this.rewardCount > 0) {
            ready = true;
         } else {
            ready = false;
         }
      } else if(IncentiveAdController.allowIncentive && this.isPointsOfferReady()) {
         ready = true;
      } else {
         ready = false;
      }

      return ready;
   }

   /**
    * Needs mode 0 plus every field the points offer draws or opens: icon, positive points, price,
    * app name, what-to-get text, url and a positive reward count.
    */
   public boolean isPointsOfferReady() {
      boolean ready;
      if(IncentiveAdController.incentiveMode == 0) {
         if(this.icon != null && this.points > 0 && this.price != null && this.appName != null && this.whatToGet != null && this.url != null && this.rewardCount > 0) {
            ready = true;
         } else {
            ready = false;
         }
      } else {
         ready = false;
      }

      return ready;
   }

   public String getAppName() {
      return this.appName;
   }

   public String getClickUrl() {
      return this.clickUrl;
   }

   public String getIconUrl() {
      return this.iconUrl;
   }

   public String getInstallText() {
      return this.installText;
   }

   public int getPoints() {
      return this.points;
   }

   public String getPrice() {
      return this.price;
   }

   public int getRewardCount() {
      return this.rewardCount;
   }

   public String getTitle() {
      return this.title;
   }

   public String getUrl() {
      return this.url;
   }

   public String getWhatToGet() {
      return this.whatToGet;
   }

   /**
    * Only one download may run: while iconThread is non-null the call just logs and keeps the
    * earlier URL.
    */
   public void loadIcon(String iconUrl) {
      if(this.iconThread != null) {
         GameDebug.logWarning("Attempted to get featured app icon while thread is active.");
      } else {
         this.iconUrl = iconUrl;
         this.iconThread = new IconDownloadThread(this, iconUrl);
         this.iconThread.start();
      }
   }

   @Override
   public synchronized void onDraw(Canvas canvas) {
      // Nothing ready yet: invalidate asks for another draw, so the view keeps polling until
      // content appears. With content ready but no GameLet instance, nothing is drawn and no
      // redraw is asked for.
      if(!this.isContentReady()) {
         this.invalidate();
      } else if(GameLet.instance != null) {
         int width = this.getWidth();
         int height = this.getHeight();
         if(this.isOfferReady()) {
            this.background.draw(canvas);
            // Labels are built only when missing, so changes to name, price or what-to-get text
            // show only after resetLabels; setPoints calls it itself.
            if(this.earnLabel == null) {
               String earnFormat;
               Object[] earnArgs;
               if(IncentiveAdController.incentiveMode == 1) {
                  // Both branches use the same format string; mode 1 fills the count with the
                  // constant 2 instead of the points field.
                  earnFormat = FileUtils.getString(R.string.TAPJOY_EARN_STRING_PRETTY_EARN);
                  earnArgs = new Object[2];
                  earnArgs[0] = Integer.valueOf(2);
                  earnArgs[1] = this.appName;
               } else {
                  earnFormat = FileUtils.getString(R.string.TAPJOY_EARN_STRING_PRETTY_EARN);
                  earnArgs = new Object[2];
                  earnArgs[0] = Integer.valueOf(this.points);
                  earnArgs[1] = this.appName;
               }

               this.earnLabel = String.format(earnFormat, earnArgs);
               String detailFormat = FileUtils.getString(R.string.TAPJOY_EARN_STRING_PRETTY_WHAT_TO_GET);
               this.detailLabel = String.format(detailFormat, this.whatToGet);
               this.installLabel = FileUtils.getString(R.string.TAPJOY_EARN_STRING_PRETTY_INSTALL_FOR);
               // Adds a dollar sign unless one is there, e.g. "1.99" becomes "$1.99" and "$2.50"
               // stays as it is.
               if(this.price.startsWith("$")) {
                  this.priceLabel = this.price;
               } else {
                  this.priceLabel = "$" + this.price;
               }

               // Free prices are matched after the prefix step, so "0.00", "Free" and "FREE" with
               // or without a dollar sign all become the localized free string.
               if(this.priceLabel.equals("$0.00") || this.priceLabel.equals("$Free") || this.priceLabel.equals("$FREE")) {
                  this.priceLabel = FileUtils.getString(R.string.TAPJOY_EARN_STRING_PRETTY_FREE);
               }

               // The two main lines are fitted to the content column and the install and price
               // labels to the narrower info column; resetLabels restores the base sizes before
               // the next fit.
               FileUtils.fitTextToWidth(this.earnLabel, this.earnPaint, DrawableFactory.contentRect.right - DrawableFactory.contentRect.left);
               FileUtils.fitTextToWidth(this.detailLabel, this.detailPaint, DrawableFactory.contentRect.right - DrawableFactory.contentRect.left);
               FileUtils.fitTextToWidth(this.installLabel, this.installPaint, DrawableFactory.infoRect.right - DrawableFactory.infoRect.left);
               FileUtils.fitTextToWidth(this.priceLabel, this.pricePaint, DrawableFactory.infoRect.right - DrawableFactory.infoRect.left);
            }

            int inset = FileUtils.scaleToScreen(2);
            // The icon is a square at the left whose side comes from the view height. For example,
            // height 50, border 2 and inset 2 give bounds 4..46 both ways, a 42-pixel square.
            int iconLeft = DrawableFactory.borderWidth + inset;
            int iconTop = DrawableFactory.borderWidth + inset;
            int iconRight = height - inset - DrawableFactory.borderWidth;
            int iconBottom = height - inset - DrawableFactory.borderWidth;
            Drawable iconDrawable = this.icon;
            iconDrawable.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            iconDrawable.draw(canvas);
            // Addition binds tighter than the shift, so this is the midpoint (left + right) / 2
            // used as the x of the centred text.
            int contentCenter = DrawableFactory.contentRect.left + DrawableFactory.contentRect.right >> 1;
            // The upper row's baseline sits gap plus descent above the middle, so its descenders
            // stay clear of the centre band.
            int earnY = (height >> 1) - this.gap - (int)this.earnPaint.descent();
            this.drawShadowedText(canvas, this.earnLabel, contentCenter, earnY, this.earnPaint);
            // The lower row's baseline is gap plus (text size minus descent) below the middle, so
            // the top of its glyphs starts about gap below the centre line.
            int detailY = (height >> 1) + this.gap + (int)(this.detailPaint.getTextSize() - this.detailPaint.descent());
            this.drawShadowedText(canvas, this.detailLabel, contentCenter, detailY, this.detailPaint);
            int infoCenter = DrawableFactory.infoRect.left + DrawableFactory.infoRect.right >> 1;
            int installY = (height >> 1) - this.gap - (int)this.installPaint.descent();
            this.drawShadowedText(canvas, this.installLabel, infoCenter, installY, this.installPaint);
            int priceY = (height >> 1) + this.gap + (int)(this.pricePaint.getTextSize() - this.pricePaint.descent());
            this.drawShadowedText(canvas, this.priceLabel, infoCenter, priceY, this.pricePaint);
         } else if(this.isNormalBannerReady()) {
            Drawable banner = this.normalBanner;
            banner.setBounds(0, 0, width, height);
            banner.draw(canvas);
         }

         // Invalidating after every draw keeps the view redrawing each frame while content is
         // shown.
         this.invalidate();
      }

   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      boolean handled;
      // Touches are refused, and fall through to other views, until content is ready and the view
      // is visible.
      if(!this.isContentReady()) {
         handled = false;
      } else if(this.getVisibility() != View.VISIBLE) {
         handled = false;
      } else {
         int x = (int)event.getX();
         int y = (int)event.getY();
         switch(event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            // The press only counts when it starts strictly inside the bounds; a touch on the left
            // or top edge (x or y of 0) is ignored.
            if(x > 0 && y > 0 && x < this.getWidth() && y < this.getHeight()) {
               this.pressed = true;
            }
            break;
         case MotionEvent.ACTION_UP:
            // A tap fires only if the press began inside and the release also lands inside, so
            // dragging out and releasing cancels it.
            if(this.pressed) {
               this.pressed = false;
               if(x > 0 && y > 0 && x < this.getWidth() && y < this.getHeight()) {
                  if(this.isOfferReady()) {
                     // In mode 1 the tap only logs an ad event through AppCircleInstalls; in other
                     // modes it opens the offer url.
                     if(IncentiveAdController.incentiveMode == 1) {
                        AppCircleInstalls.instance.logAdEvent();
                     } else {
                        GameLet.instance.openUrlInternal(this.url, false, true);
                     }
                  } else if(this.isNormalBannerReady()) {
                     // Setting rotateTimer to 1 before opening the banner link lets the ad
                     // controller act on its timer right after the click.
                     IncentiveAdController.instance.rotateTimer = 1;
                     GameLet.instance.openUrlInternal(this.normalUrl, false, true);
                  }
               }
            }
            break;
         }

         // Every other action, such as moves, is also reported as handled while content is shown.
         handled = true;
      }

      return handled;
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      // Clears a pending press so a release after the window regains focus cannot trigger a tap.
      this.pressed = false;
      super.onWindowFocusChanged(hasFocus);
   }

   public void setAppName(String appName) {
      this.appName = appName;
   }

   public void setClickUrl(String clickUrl) {
      this.clickUrl = clickUrl;
   }

   public void setIcon(byte[] iconData, String source) {
      // If the bytes cannot be decoded, the icon falls back to the bundled generic app drawable
      // below, so a failed decode still leaves an icon set.
      this.icon = Drawable.createFromStream(new ByteArrayInputStream(iconData), FileUtils.nullToDefault(source));
      if(this.icon == null) {
         GameDebug.logWarning("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\nFAILED TO CREATE ICON FROM DATA: "
               + source
               + "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\n");
         this.icon = FileUtils.getDrawable(R.drawable.genericapp);
      }

   }

   public void setInstallText(String installText) {
      this.installText = installText;
   }

   public void setNormalBanner(Bitmap bitmap, String bannerUrl) {
      // The four banner fields are set under the view lock that onDraw also holds, so a draw never
      // sees a half-set banner.
      synchronized(this) {
         GameDebug.logWarning("Setting normal TJ banner ad. URL=" + bannerUrl);
         this.normalBanner = new BitmapDrawable(bitmap);
         this.hasNormalBanner = true;
         this.normalUrl = bannerUrl;
         this.normalClicked = false;
      }

   }

   public void setPoints(int points) {
      // Clears the cached labels first because the earn label embeds the points value.
      this.resetLabels();
      this.points = points;
   }

   public void setPrice(String price) {
      this.price = price;
   }

   public void setRewardCount(int rewardCount) {
      this.rewardCount = rewardCount;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public void setWhatToGet(String whatToGet) {
      this.whatToGet = whatToGet;
   }

   // The icon's image bytes, one per char.
   public void setImageData(char[] imageData) {
      // The current icon URL is passed as the source name for decoding and for the failure log.
      this.setIcon(FileUtils.toBytes(imageData), this.iconUrl);
   }

   public void setImageUrl(String imageUrl) {
      this.iconUrl = imageUrl;
   }

   public void setAdId(int adId) {
      this.adId = adId;
   }

   public void setImageSize(int width, int height) {
      this.imageWidth = width;
      this.imageHeight = height;
   }

   public void setAdType(int adType) {
      this.adType = adType;
   }

   public void setTrackingUrl(String trackingUrl) {
      this.trackingUrl = trackingUrl;
   }
}
