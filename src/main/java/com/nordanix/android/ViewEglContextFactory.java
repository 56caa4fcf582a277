package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Default context factory of a ModifiedGLSurfaceView: a context with no shared context and no
 * attributes.
 */
class ViewEglContextFactory implements EglContextFactory
{
	final ModifiedGLSurfaceView view;


	public ViewEglContextFactory(ModifiedGLSurfaceView view)
	{
		this.view = view;
	} // constructor


	public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
	{
		// EGL_NO_CONTEXT shares no objects with any other context. With no attribute list, the
		// context gets EGL's default client version, OpenGL ES 1.x.
		return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
	} // createContext


	public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
	{
		// If the context is still current on a thread, EGL frees it only once it stops being
		// current.
		egl.eglDestroyContext(display, context);
	} // destroyContext
}
