package com.nordanix.android;

/**
 * Native engine state shared by the UI thread and the GL thread. GameView creates it before the
 * engine starts and sets engineInitialized, under lock, once the engine is initialized; GameLet
 * sends its pause command under the same lock and, before that point, notes pendingDestroy instead.
 */
public class NativeBridgeState
{
	public static NativeBridgeState instance = null;

	// Device settings the native side sets with systemEvent 5.
	public static final DeviceSettings deviceSettings = new DeviceSettings();

	/**
	 * Guards engineInitialized and pendingDestroy, so a pause command and engine start-up do not
	 * interleave.
	 */
	public final Object lock = new Object();
	public boolean engineInitialized = false;
	public boolean pendingDestroy = false;


	public NativeBridgeState()
	{
		instance = this;
	} // constructor


	/**
	 * Button callback of the SD-card dialog (GluCallbacks.sdDialogCallback). GameLet.onClick leaves
	 * closing the dialog to the callback, so it is closed here, as FileUtils.onQuitResult does.
	 */
	public static void handleSdDialog(int button)
	{
		GameDebug.logWarning("sdDialogCallback: " + button);
		// The closing itself is done by message 15 of GameLet's handler.
		GameLet.instance.postMessage15();
	} // handleSdDialog


	public static class DeviceSettings
	{
		/**
		 * A non-zero flag makes GameContainer fit the 854x480 menu box to the smaller screen side
		 * (FileUtils.getDeviceFlag), which FileUtils.detectDevice never turns on by itself.
		 */
		public void setDeviceFlag(int flag)
		{
			// Any nonzero flag turns the fit on; 0 turns it off again.
			FileUtils.setDeviceFlag(flag != 0);
		} // setDeviceFlag
	}
}
