package com.nordanix.android;

import android.opengl.GLDebugHelper;
import android.view.SurfaceHolder;

import java.io.Writer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Owns one EGL display, context and window surface for a ModifiedGLSurfaceView; config, context
 * and surface creation are delegated to the view's factories.
 */
class EglHelper {

    public EglHelper(final ModifiedGLSurfaceView view) {
        this.view = view;
    }

    /**
     * Initialize EGL on the default display and create the GL context.
     */
    public void initEgl() {

        /*
         * Get to the default display.
         */
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }

        /*
         * We can now initialize EGL for that display
         */
        int[] version = new int[2];
        if(!egl.eglInitialize(display, version)) {
            throw new RuntimeException("eglInitialize failed");
        }
        // The chosen config is kept because every later window surface must be created with the
        // same config as the context.
        config = view.configChooser.chooseConfig(egl, display);

        /*
         * Create an OpenGL ES context.
         */
        context = view.contextFactory.createContext(egl, display, config);
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            throwEglError("createContext", egl.eglGetError());
        }

        // No surface exists yet; createGL must run before swapBuffers, which uses this field
        // directly.
        surface = null;
    }

    /**
     * Create an egl surface for the current SurfaceHolder surface. If a surface
     * already exists, destroy it before creating the new surface.
     *
     * @return null if the surface cannot be constructed.
     */
    public GL createGL(SurfaceHolder holder) {
    	
    	// An existing surface is unbound from the context before it is destroyed, so the context
    	// is never left current on a dead surface.
    	if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
    		
    		/*
               * Unbind and destroy the old EGL surface, if there is one.
               */
        	egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
        				EGL10.EGL_NO_SURFACE,
        				EGL10.EGL_NO_CONTEXT);
        	view.windowSurfaceFactory.destroySurface(egl, display, surface);

    	}
    	
    	surface = view.windowSurfaceFactory.createSurface(egl, display, config, holder);
        if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
        	// A bad native window is treated as recoverable and reported as null so the caller can
        	// retry later; any other failure throws with the error read here.
        	int error = egl.eglGetError();
        	if( error == EGL10.EGL_BAD_NATIVE_WINDOW ) {
        		GameDebug.logPair( "EglHelper", "createWindowSurface returned EGL_BAD_NATIVE_WINDOW." );
        		return null;
        	}
        	
            throwEglError("createWindowSurface", error);
        }

        /*
         * Before we can issue GL commands, we need to make sure
         * the context is current and bound to a surface.
         */
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            throwEglError("eglMakeCurrent", egl.eglGetError());
        }

        /*
         * Get to the appropriate GL interface.
         */
    	GL gl = context.getGL();

        // The view's wrapper is applied first, so the debug wrapper below sees the already wrapped
        // GL.
        if (view.glWrapper != null) {
            gl = view.glWrapper.wrap(gl);
        }

        // Bit 1 enables GL error checking, bit 2 logs the GL calls
        if ((view.debugFlags & 3) != 0) {
            int configFlags = 0;
            Writer log = null;
            if ((view.debugFlags & 1) != 0) {
                configFlags |= GLDebugHelper.CONFIG_CHECK_GL_ERROR;
            }
            if ((view.debugFlags & 2) != 0) {
                log = new LineBufferWriter();
            }
            gl = GLDebugHelper.wrap(gl, configFlags, log);
        }

    	return gl;
    }

    /**
     * Display the current render surface.
     * @return false if the context was lost, true otherwise.
     */
    public boolean swapBuffers() {

    	// A failed swap on a bad native window is only logged and still returns true; only a lost
    	// context returns false so the caller can rebuild it.
    	if( !egl.eglSwapBuffers(display, surface) ) {
    		int error = egl.eglGetError();
    		switch( error ) {
    		
    		case EGL10.EGL_BAD_NATIVE_WINDOW:
    			GameDebug.logPair( "EglHelper", "eglSwapBuffers returned EGL_BAD_NATIVE_WINDOW. tid=" + Thread.currentThread().getId() );
    			break;
    		
    		case EGL11.EGL_CONTEXT_LOST:
    			return false;
    			
    		default:
                throwEglError("eglSwapBuffers", error);
                break;
    		}
    	}

        return true;
    }
    
    /**
     * Safe to call repeatedly: the surface is cleared after destruction, so a second call does
     * nothing.
     */
    public void destroySurface() {
        GameDebug.logPair( "EglHelper", "destroySurface()  tid=" + Thread.currentThread().getId() );
        
        if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
            /*
              * Unbind and destroy the old EGL surface, if
              * there is one.
              */
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                                EGL10.EGL_NO_SURFACE,
                                EGL10.EGL_NO_CONTEXT);
            view.windowSurfaceFactory.destroySurface(egl, display, surface);
            
            surface = null;
        }
    }
            
    /**
     * Context is destroyed before the display is terminated, since destroying a context needs a
     * live display.
     */
    public void finish() {
        GameDebug.logPair( "EglHelper", "finish() tid=" + Thread.currentThread().getId() );
        
        if (context != null) {
            view.contextFactory.destroyContext(egl, display, context);
            context = null;
        }
        if (display != null) {
            egl.eglTerminate(display);
            display = null;
        }
    }   

    private void throwEglError(String function, int error) {
        // The caller reads the EGL error code right after the failing call, before another EGL
        // call resets it; eglGetError itself resets it, so it is read only once.
        throw new RuntimeException(function + " failed: " + error);
    }

    public boolean hasCurrentContext() {
        // With no current context this returns false without reading the error; otherwise a lost
        // context error also counts as no context.
        return egl.eglGetCurrentContext() == EGL10.EGL_NO_CONTEXT ? false : egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
    }
    
    EGL10 egl;
    EGLDisplay display;
    EGLSurface surface;
    EGLConfig config;
    EGLContext context;

    final ModifiedGLSurfaceView view;

}
