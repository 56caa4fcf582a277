package com.nordanix.android;

/**
 * Voice chat (VoIP) engine behind VoipBridge.dispatch: codes 1 isActive, 2 hide, 3 update,
 * 4 isFinished, 5 isBusy, 6 onEnter, 7 onLeave, 8 onDestroy; show() when VoipBridge lets it go.
 */
public interface Screen
{
	/**
	 * The methods up to onDestroy answer dispatch codes 1 to 8 in this order.
	 */
	boolean isActive();

	void hide();

	void update();

	boolean isFinished();

	boolean isBusy();

	void onEnter();

	void onLeave();

	void onDestroy();

	void show();
}
