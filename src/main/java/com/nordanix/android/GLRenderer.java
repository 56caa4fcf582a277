/*
 * Callbacks a GL surface drives: surface creation, resize, per-frame drawing, and pause.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public interface GLRenderer {
    
	void onDrawFrame(GL10 gl);
    
	void onSurfaceChanged(GL10 gl, int width, int height);
    
	void onSurfaceCreated(GL10 gl, EGLConfig config);
     
	void onPause();
}
