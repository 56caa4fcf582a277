package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks EGL for every config that meets the spec and lets the subclass pick one of them.
 */
abstract class ConfigChooserBase implements EglConfigChooser
{
	// attribute/value pairs ending with EGL_NONE, as eglChooseConfig takes them
	protected int[] configSpec;


	public ConfigChooserBase(ModifiedGLSurfaceView view, int[] configSpec)
	{
		this.configSpec = configSpec;
	} // constructor


	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{
		// The first call only counts the matching configs, the second fetches them.
		int[] count = new int[1];
		if (!egl.eglChooseConfig(display, configSpec, null, 0, count))
		{
			throw new IllegalArgumentException("eglChooseConfig failed");
		}

		// A count of 0 gives an empty array; a subclass returning null for it ends in the
		// exception below.
		EGLConfig[] configs = new EGLConfig[count[0]];
		if (!egl.eglChooseConfig(display, configSpec, configs, configs.length, count))
		{
			throw new IllegalArgumentException("eglChooseConfig#2 failed");
		}

		EGLConfig config = chooseConfig(egl, display, configs);
		if (config == null)
		{
			// Fails loudly rather than handing EGL a null config.
			throw new IllegalArgumentException("No config chosen");
		}
		return config;
	} // chooseConfig


	public abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
