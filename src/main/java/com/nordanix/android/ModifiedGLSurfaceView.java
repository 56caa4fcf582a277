/*
 * SurfaceView that registers itself as its holder's callback and passes surface and lifecycle
 * events to a GLThread, which setRenderer creates and starts. Configuration setters must run
 * before setRenderer, which fills any missing config chooser, context factory or window surface
 * factory with defaults. Every forwarding method dereferences glThread, so setRenderer must come
 * first.
 */
package com.nordanix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ModifiedGLSurfaceView
    extends SurfaceView
    implements SurfaceHolder.Callback
{
    public ModifiedGLSurfaceView(Context context)
    {
        super(context);
        surfaceValid = true;
        initHolder();
    }

    public ModifiedGLSurfaceView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        surfaceValid = true;
        initHolder();
    }

    private void initHolder()
    {
        SurfaceHolder surfaceholder = getHolder();
        surfaceholder.addCallback(this);
        surfaceholder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
    }

    /**
     * Throws IllegalStateException once glThread exists, so a second setRenderer call, or a config
     * chooser set after it, fails.
     */
    private void checkRendererNotSet()
    {
        if(glThread != null)
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        else
            return;
    }

    public void setConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize)
    {
        // Like the other setConfigChooser, this only works before a renderer is set.
        setConfigChooser(new ConfigChooser(this, redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize));
    }

    public void setConfigChooser(EglConfigChooser eglconfigchooser)
    {
        checkRendererNotSet();
        configChooser = eglconfigchooser;
    }

    public void setRenderer(GLRenderer glrenderer)
    {
        // Defaults replace only fields that are still null, so a chooser set earlier is kept;
        // without one, an Rgb444ConfigChooser built with true is used.
        checkRendererNotSet();
        if(configChooser == null)
            configChooser = new Rgb444ConfigChooser(this, true);
        if(contextFactory == null)
            contextFactory = new ViewEglContextFactory(this);
        if(windowSurfaceFactory == null)
            windowSurfaceFactory = new EglWindowSurfaceFactory();
        glThread = new GLThread(this, glrenderer);
        glThread.start();
    }

    public void requestRender()
    {
        glThread.requestRender();
    }

    public void onResume()
    {
        glThread.onResume();
        GameDebug.logPair("GLView", "onResume()");
    }

    /**
     * Pausing sets exitRequested on the thread, then calls its onResume, then sleeps 100 ms on the
     * calling thread.
     */
    public void onPause()
    {
        glThread.exitRequested = true;
        glThread.onResume();
        FileUtils.sleep(100L);
    }

    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        glThread.requestExitAndWait();
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        glThread.onWindowFocusChanged(hasFocus);
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
        glThread.onSurfaceChanged(width, height);
    }

    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        glThread.onSurfaceCreated();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        glThread.onSurfaceDestroyed();
    }

    int debugFlags;
    EglConfigChooser configChooser;
    EglContextFactory contextFactory;
    EglSurfaceProvider windowSurfaceFactory;
    GlWrapper glWrapper;
    int renderMode;
    boolean surfaceValid;
    private GLThread glThread;
    /**
     * Static, so every instance of this view shares one GLThreadManager.
     */
    static final GLThreadManager sGLThreadManager = new GLThreadManager();
}
