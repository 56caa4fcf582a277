/*
 * A GLSurfaceView that uses the static GameLet.instance as its context, hands drawing to a
 * GlRenderer built with the given activity, and takes focus so that it also receives input in
 * touch mode.
 */
package com.nordanix.android;

import android.opengl.GLSurfaceView;

public class GameSurfaceView extends GLSurfaceView {
   final GameLet gameActivity;

   public GameSurfaceView(GameLet activity) {
      super(GameLet.instance);
      this.gameActivity = activity;
      this.setRenderer(new GlRenderer(this, activity));
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
   }
}
