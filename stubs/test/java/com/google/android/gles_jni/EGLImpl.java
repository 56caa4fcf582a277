/*
 * Answers EGL10 with one shared display and three fixed configs read back through
 * eglGetConfigAttrib, and keeps the context and draw surface last passed to eglMakeCurrent for the
 * current-context and current-surface getters.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the device's EGL driver (not rebuilt): Robolectric has none. Every call succeeds and
 * hands out plain objects; a swap waits one 60 Hz refresh.
 */
public class EGLImpl implements EGL10
{
	/** The configs offered: RGBA 8888 depth 24 stencil 8, RGB 888 depth 16, RGB 565 depth 16. */
	private static final int[][] CONFIGS = { { 8, 8, 8, 8, 24, 8 }, { 8, 8, 8, 0, 16, 0 }, { 5, 6, 5, 0, 16, 0 } };
	private static final int[] ATTRIBUTES = {
		EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE };

	private static final class Config extends EGLConfig
	{
		final int[] sizes;

		Config(int[] sizes)
		{
			this.sizes = sizes;
		}
	}

	private final EGLDisplay display = new EGLDisplay() {};
	private final EGLConfig[] configs = { new Config(CONFIGS[0]), new Config(CONFIGS[1]), new Config(CONFIGS[2]) };
	private EGLContext current = EGL_NO_CONTEXT;
	private EGLSurface currentSurface = EGL_NO_SURFACE;

	/** Offers every config; the caller's chooser picks among them by their attributes. */
	public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] out, int size, int[] num)
	{
		int n = out == null ? configs.length : Math.min(size, configs.length);
		if (out != null)
			System.arraycopy(configs, 0, out, 0, n);
		if (num != null)
			num[0] = n;
		return true;
	}

	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] out, int size, int[] num)
	{
		return eglChooseConfig(d, null, out, size, num);
	}

	public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value)
	{
		// An attribute outside ATTRIBUTES gives 0 and true here, unlike EGL, which returns false
		// with EGL_BAD_ATTRIBUTE.
		value[0] = 0;
		for (int i = 0; i < ATTRIBUTES.length; i++)
			if (ATTRIBUTES[i] == attribute)
				value[0] = ((Config) c).sizes[i];
		return true;
	}

	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs)
	{
		// This class loads outside Robolectric's sandbox (through EGLContext); the context must load
		// inside it, where GL lives, so it is made through the calling thread's (the sandbox's) loader.
		try
		{
			return (EGLContext) Class.forName(StandInEGLContext.class.getName(), true, Thread.currentThread().getContextClassLoader())
				.getConstructor(long.class).newInstance(1L);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return new EGLSurface() {}; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return new EGLSurface() {}; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return new EGLSurface() {}; }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
	public EGLContext eglGetCurrentContext() { return current; }
	public EGLDisplay eglGetCurrentDisplay() { return display; }
	public EGLSurface eglGetCurrentSurface(int readdraw) { return currentSurface; }
	public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
	/**
	 * Always EGL_SUCCESS here, unlike EGL, which reports the error of the last failed call.
	 */
	public int eglGetError() { return EGL_SUCCESS; }

	public boolean eglInitialize(EGLDisplay d, int[] version)
	{
		if (version != null && version.length >= 2)
		{
			version[0] = 1;
			version[1] = 4;
		}
		return true;
	}

	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c)
	{
		current = c;
		currentSurface = draw;
		return true;
	}

	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return true; }
	/**
	 * Empty for every name here, unlike EGL, which returns the vendor, version or extension
	 * string.
	 */
	public String eglQueryString(EGLDisplay d, int name) { return ""; }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return true; }
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s)
	{
		try
		{
			Thread.sleep(16); // the display's refresh paces the frames
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		return true;
	}
	public boolean eglTerminate(EGLDisplay d) { return true; }
	public boolean eglWaitGL() { return true; }
	public boolean eglReleaseThread() { return true; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
