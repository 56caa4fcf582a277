/*
 * Abstract base for a controller whose subclasses supply the lifecycle and ad-view methods, while
 * the final methods here forward work to shared objects. Positions arrive packed into one int and
 * are split to move overlay views 1 and 3. Messages go to a CallbackHandler built for this
 * instance. setAudioMode updates the ad flag, resets phase and hands state 1 to the subclass.
 */
package com.nordanix.android;

import android.os.Handler;
import android.view.View;

public abstract class ControllerBase {
	public final void sendMessage(int message) {
		handler.sendEmptyMessage(message);
	}
	
	public final void postPrimary(int position) {
		// Splits the packed int into its high 16 bits (arithmetic shift, so the sign is kept) and
		// its low 16 bits, e.g. 0x00640032 passes 100 and 50.
		GluCanvasOverlayGroup.instance.moveView(1, position >> 16, 0xFFFF & position);
	}
	
	public final void postSecondary(int position) {
		GluCanvasOverlayGroup.instance.moveView(3, position >> 16, 0xFFFF & position);
	}
	
	public final void onIdle() {
		
	}
	
	public final boolean isDisabled() {
		return false;
	}
	
	public final void setAudioMode(int mode) {
		// Mode 1 turns ads on; any other value turns them off.
		BuildSettings.adsEnabled = mode == 1;
		// phase is reset before setState so the subclass enters state 1 from phase 0.
		phase = 0;
		setState(1);
	}
	
	private final Handler handler = new CallbackHandler(this);
	
	public abstract void pause();
	
	public abstract void start();
	
	public abstract void render();
	
	public abstract void update();
	
	public abstract void setState(int state);
	
	public abstract int tick(int elapsed);
	
	public abstract int getLargeAdHeight();
	
	public abstract void reset();
	
	public abstract int getAdState(int key);
	
	public abstract View getBannerView();
	
	public abstract View getFullscreenView();
	
	public abstract View getInlineView();
	
	public abstract int getLargeAdWidth();
	
	public abstract int getBannerWidth();
	
	public abstract boolean isDone();
	
	public abstract boolean isActive();
	
	public abstract int getBannerHeight();
	
	public abstract void clear();
	
	public abstract boolean isReady();
	
	protected int screenIndex = 0;
	
	protected int menuState = 0;
	protected int selection = 0;
	protected int phase = 0;
	protected int timer = 0;
	protected int flags = 0;
	protected int speed = 1;
	
	public final void setPhase(int phase) {
		this.phase = phase;
	}
	
	public final void setFlags(int flags) {
		this.flags = flags;
	}
	
	public final void setSpeed(int speed) {
		this.speed = speed;
	}
	
}
