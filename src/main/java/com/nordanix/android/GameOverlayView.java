/*
 * A debug console View that registers itself as GameDebug.logSink when built and offers static
 * geometry helpers that size and place the console from the current screen size. Its fields hold
 * console command keywords, queues, drawing state and Google Play's reserved test product IDs. The
 * static override fields can be read without an instance. onDraw and tick do nothing, handleKey
 * declines every key, and getState, isTouchHeld and isReady report fields that keep their starting
 * values here.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;

import java.util.Vector;

public class GameOverlayView extends View {
   private final int largePadding = 50;
   private final int smallPadding = 10;
   private final int rowHeight = 30;
   private final String fpsKey = "fps";
   private final String setadatKey = "setadat";
   private final String delayKey = "delay";
   private final String stoptickKey = "stoptick";
   private final String oempauseKey = "oempause";
   private final String oemresumeKey = "oemresume";
   private final String globalnavKey = "globalnav";
   private final String phoneKey = "phone";
   private final String tpKey = "tp";
   private final String tmKey = "tm";
   private final String trKey = "tr";
   private final String iapasyncKey = "iapasync";
   private final String iapasync2Key = "iapasync2";
   private final String iaprandasyncKey = "iaprandasync";
   private final String iapresultKey = "iapresult";
   private final String iaprestoreKey = "iaprestore";
   private final String iapcfgKey = "iapcfg";
   private final String giapresultKey = "giapresult";
   private final String voiprecKey = "voiprec";
   private final String voipconnKey = "voipconn";
   private final String voiplistenKey = "voiplisten";
   private final String voipdcKey = "voipdc";
   private final String voipsendKey = "voipsend";
   private final String mpKey = "mp";
   private final String printnetKey = "printnet";
   private final String helpKey = "help";
   private final String runKey = "run";
   private final String waitKey = "wait";
   private final int noValue = -1;
   private final int opaqueBlack = Color.BLACK;
   private final int semiTransparent = -1073741760;
   private Vector commandQueue = new Vector();
   private Vector stringQueue = new Vector();
   private Vector resultQueue = new Vector();
   private Vector timerQueue = new Vector();
   private boolean pendingFlag = false;
   private char[] textBuffer = new char[80];
   private Paint textPaint = null;
   private Paint fillPaint = null;
   private boolean drawing = false;
   private int state = 0;
   private boolean touchHeld = false;
   private boolean ready = false;
   private Vector touchEvents = null;
   /**
    * Google Play's reserved static test product IDs, which return fixed purchase, cancel, refund
    * and unavailable responses.
    */
   public final String purchasedSku = "android.test.purchased";
   public final String canceledSku = "android.test.canceled";
   public final String refundedSku = "android.test.refunded";
   public final String unavailableSku = "android.test.item_unavailable";
   public String lastMessage = null;
   // Console overrides, read through GameDebug.logSink. Static, so the reads also work before the
   // console is built. Off (null/false) unless a debug caller sets them.
   public static String productOverride = null;
   public static String tamperFlag = null;
   public static boolean adPinned = false;

   public GameOverlayView(Context context) {
      super(context);
      this.setId(4342361);
      // Each new console replaces the previous sink, so the most recently built instance receives
      // log output.
      GameDebug.logSink = this;
   }

   public static int getConsoleHeight() {
      // Two thirds of the screen height. For example, with
      // a screen 800 wide and 480 high, this gives 320.
      return FileUtils.getScreenHeight() * 2 / 3;
   }

   public static int getConsoleWidth() {
      return FileUtils.getScreenWidth() * 2 / 3;
   }

   /**
    * Uses two thirds of the space left beside the console. For example, a width of 800 gives a
    * console 533 wide, so 267 pixels are left and the left edge is 267 * 2 / 3 = 178.
    */
   public static int getConsoleLeft() {
      return (FileUtils.getScreenWidth() - getConsoleWidth()) * 2 / 3;
   }

   /**
    * Uses one third of the leftover height. For example, with a height of 480 the console is 320
    * high, so the top edge is (480 - 320) / 3 = 53.
    */
   public static int getConsoleTop() {
      return (FileUtils.getScreenHeight() - getConsoleHeight()) / 3;
   }

   // While pinned, moveView leaves the banner ad where it is.
   public static boolean isAdPinned() {
      return adPinned;
   }

   /**
    * Always returns false, so callers treat every key as unhandled and pass it on.
    */
   public boolean handleKey(KeyEvent event) {
      return false;
   }

   @Override
   public void onDraw(Canvas canvas) {
   }

   public int getState() {
      return this.state;
   }

   public boolean isTouchHeld() {
      return this.touchHeld;
   }

   public boolean isReady() {
      return this.ready;
   }

   /**
    * Ignores the time it is given and changes no state.
    */
   public void tick(long timeMillis) {
   }
}
