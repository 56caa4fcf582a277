package com.nordanix.android;

import javax.microedition.khronos.opengles.GL;

/**
 * Optional wrapper that EglHelper.createGL puts around the GL interface of each new window
 * surface (ModifiedGLSurfaceView.glWrapper).
 */
public interface GlWrapper
{
	/**
	 * Returns the GL interface used in place of the one given.
	 */
	GL wrap(GL gl);
}
