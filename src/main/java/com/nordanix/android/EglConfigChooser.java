/*
 * Strategy for picking one EGLConfig for a given EGL10 display.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public interface EglConfigChooser {
   EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
