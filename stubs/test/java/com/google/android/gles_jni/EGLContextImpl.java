package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the GL driver's context class (not rebuilt), as EGL10 makes it for EGL_NO_CONTEXT:
 * no context, so no GL. Contexts that draw are StandInEGLContext.
 */
public class EGLContextImpl extends EGLContext
{
	public EGLContextImpl(long handle)
	{
	}

	@Override
	public GL getGL()
	{
		// Always null here; Android's EGLContextImpl returns its GLImpl.
		return null;
	}
}
