/*
 * Picks an EGL configuration for the GL surface. The constructor passes the requested channel,
 * depth and stencil sizes to the base class as an EGL attribute list ending in EGL_NONE, and also
 * keeps them for scoring. chooseConfig walks the candidate configs and drops any whose depth or
 * stencil is smaller than requested. Of the rest, it keeps the one whose red, green, blue and
 * alpha sizes differ least from the request.
 */
package com.nordanix.android;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class ConfigChooser extends ConfigChooserBase {

	final ModifiedGLSurfaceView view;

	protected int redSize;
	protected int greenSize;
	protected int blueSize;
	protected int alphaSize;
	protected int depthSize;
	protected int stencilSize;
	
    public ConfigChooser(ModifiedGLSurfaceView view, int r, int g, int b, int a, int depth, int stencil) {
        super(view, new int[] {
        		EGL10.EGL_RED_SIZE, r,
        		EGL10.EGL_GREEN_SIZE, g,
        		EGL10.EGL_BLUE_SIZE, b,
        		EGL10.EGL_ALPHA_SIZE, a,
                EGL10.EGL_DEPTH_SIZE, depth,
                EGL10.EGL_STENCIL_SIZE, stencil,
                EGL10.EGL_NONE });
        this.view = view;
        redSize = r;
        greenSize = g;
        blueSize = b;
        alphaSize = a;
        depthSize = depth;
        stencilSize = stencil;
    }

    /**
     * One-element scratch buffer that every getConfigAttrib call reuses, so each query overwrites
     * the previous result.
     */
    private int[] value = new int[1];
    
    private int getConfigAttrib(EGL10 egl,
            EGLDisplay display,
            EGLConfig config,
            int attribute,
            int defaultValue) {
    	
        // eglGetConfigAttrib writes into value and reports success. chooseConfig passes 0 as the
        // default, so a failed query counts as a size of 0.
        return egl.eglGetConfigAttrib(display, config, attribute, value)
        	? value[0] 
        	: defaultValue;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        final int count = configs.length;
        EGLConfig result = null;
        // A config replaces the current best only with a strictly lower score, so on a tie the
        // earlier config in the array wins. Example: a request of 8/8/8/0 against a 5/6/5/0 config
        // scores 3+2+3+0 = 8.
        int minScore = 1000;
        for (int i = 0; i < count; i++) {
        	EGLConfig config = configs[i];
            int d = getConfigAttrib(egl, display, config,
                    EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib(egl, display, config,
                    EGL10.EGL_STENCIL_SIZE, 0);
            if ((d >= depthSize) && (s >= stencilSize)) {
                int r = getConfigAttrib(egl, display, config,
                        EGL10.EGL_RED_SIZE, 0);
                int g = getConfigAttrib(egl, display, config,
                              EGL10.EGL_GREEN_SIZE, 0);
                int b = getConfigAttrib(egl, display, config,
                              EGL10.EGL_BLUE_SIZE, 0);
                int a = getConfigAttrib(egl, display, config,
                        EGL10.EGL_ALPHA_SIZE, 0);
                int effScore = Math.abs(r - redSize) + Math.abs(g - greenSize) +
                		Math.abs(b - blueSize) + Math.abs(a - alphaSize);
                
                
                if (effScore < minScore) {
                	minScore = effScore;
                    result = config;
                }
            }
        }
        // Null when configs is empty or when no config meets both the depth and stencil minimums.
        return result;
    }
}
