package com.nordanix.android;

import android.view.Surface;

import java.lang.reflect.Method;

/**
 * Stereoscopic 3D display of HTC devices with the display service (DeviceProfile
 * isShooterService), when the Glu-Htc-Stereoscopy setting allows it. The game asks for 3D through
 * stereoscopyEvent; the display is in 3D only while that request stands, no movie plays
 * (setEnabled) and the activity is not paused.
 */
public class Haptics
{
	public static Haptics instance = null;
	
	public boolean requested = false;
	public boolean enabled = true;
	public boolean paused = false;
	
	
	public static void init()
	{
		instance = new Haptics();
	} // init
	
	
	public static void shutdown()
	{
		if (instance != null)
		{
			// Pausing first takes the display out of 3D before the instance is dropped.
			instance.pause();
		}
		instance = null;
	} // shutdown
	
	
	public static boolean isSupported()
	{
		return BuildSettings.htcStereoscopy && DeviceProfile.isShooterServiceActive();
	} // isSupported
	
	
	/**
	 * stereoscopyEvent: 1 = is 3D available (1/0), 2 = 3D on (arg 1) or off.
	 */
	public static int handleEvent(final int cmd, final int arg, final byte[] data)
	{
		if (cmd == 1)
		{
			return isSupported() ? 1 : 0;
		}
		else if (cmd == 2)
		{
			instance.requested = (arg == 1);
			instance.apply();
		}
		return 0;
	} // handleEvent
	
	
	public void pause()
	{
		paused = true;
		apply();
	} // pause
	
	
	public void resume()
	{
		paused = false;
		apply();
	} // resume
	
	
	public void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
		apply();
	} // setEnabled
	
	
	// Sets the game surface's 3D format through HTC's DisplaySetting: 1 side by side, 0 off.
	private void apply()
	{
		// The flags are still updated before this return, so a later call, once the view exists,
		// applies them.
		if (!isSupported() || GameView.instance == null)
		{
			return;
		}
		
		// Any one of a pause, a playing movie or a withdrawn request keeps the display in 2D.
		final boolean on = requested && enabled && !paused;
		try
		{
			final Method method = FileUtils.findMethod("com.htc.view.DisplaySetting", "setStereoscopic3DFormat", new Class[] { Surface.class, int.class });
			// The method is static, so it is invoked with a null receiver.
			method.invoke(null, GameView.instance.getHolder().getSurface(), on ? 1 : 0);
		}
		catch (Exception e)
		{
			GameDebug.logError("Stereoscopic 3D switch failed.", e);
		}
	} // apply
} // class Haptics
