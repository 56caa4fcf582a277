package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Default window-surface factory of a ModifiedGLSurfaceView: an EGL window surface on the view's
 * SurfaceHolder, with no attributes.
 */
class EglWindowSurfaceFactory implements EglSurfaceProvider
{
	public EGLSurface createSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow)
	{
		// A null attribute list asks for the defaults. On failure EGL returns EGL_NO_SURFACE
		// rather than throwing.
		return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
	} // createSurface


	public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface)
	{
		// Takes a surface that createSurface made on the same display.
		egl.eglDestroySurface(display, surface);
	} // destroySurface
}
