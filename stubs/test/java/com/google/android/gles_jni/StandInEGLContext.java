package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL driver's context (not rebuilt): its GL draws nothing; calls return 0, false or "".
 * It has a name of its own so that Robolectric's sandbox loads it rather than the framework's
 * EGLContextImpl, whose GLImpl needs the native GL library.
 */
public class StandInEGLContext extends EGLContext
{
	private final long handle;

	public StandInEGLContext(long handle)
	{
		this.handle = handle;
	}

	@Override
	public GL getGL()
	{
		// A new GL on each call; Android's context keeps one GLImpl for its life.
		return (GL) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { GL.class, GL10.class },
			(proxy, method, args) -> {
				Class<?> type = method.getReturnType();
				if (type == String.class)
					return "";
				if (type == boolean.class)
					return false;
				if (type == int.class)
					return 0;
				if (type == float.class)
					return 0f;
				return null;
			});
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof StandInEGLContext && ((StandInEGLContext) o).handle == handle;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(handle);
	}
}
