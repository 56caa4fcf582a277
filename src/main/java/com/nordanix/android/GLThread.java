package com.nordanix.android;

import javax.microedition.khronos.opengles.GL10;

/**
 * Render thread of a ModifiedGLSurfaceView. It waits until the view has a surface with a size,
 * sets EGL up through EglHelper and then draws frames continuously, each followed by a swap.
 * The renderer hears onSurfaceCreated for every new EGL context and onSurfaceChanged for every
 * new window surface.
 *
 * ModifiedGLSurfaceView.onPause sets exitRequested and wakes the thread: the thread then tells the
 * renderer (onPause), releases EGL and waits until onResume. requestExitAndWait ends the thread.
 * The state below is kept under ModifiedGLSurfaceView.sGLThreadManager.
 */
class GLThread extends Thread
{
	// Set by ModifiedGLSurfaceView.onPause outside the lock.
	volatile boolean exitRequested = false;
	// Set by GLThreadManager.threadExiting once run() has ended.
	boolean exited = false;

	private final ModifiedGLSurfaceView view;
	private final GLRenderer renderer;
	/**
	 * The shared lock is taken at construction, and all state below is guarded by it.
	 */
	private final GLThreadManager manager = ModifiedGLSurfaceView.sGLThreadManager;

	/**
	 * Set by requestExitAndWait. It ends the loop at the next look at the state.
	 */
	private boolean done = false;
	private boolean paused = false;
	private boolean hasSurface = false;
	// A view added to a window that already has focus is not told so, so focus is assumed until
	// the window reports a loss.
	private boolean hasFocus = true;
	private boolean sizeChanged = false;
	private int width = 0;
	private int height = 0;


	public GLThread(ModifiedGLSurfaceView view, GLRenderer renderer)
	{
		super("GLThread");
		this.view = view;
		this.renderer = renderer;
	} // constructor


	public void run()
	{
		try
		{
			guardedRun();
		}
		catch (InterruptedException e)
		{
			// ends the thread like an exit request
		}
		finally
		{
			manager.threadExiting(this);
		}
	} // run


	private void guardedRun() throws InterruptedException
	{
		EglHelper eglHelper = new EglHelper(view);
		GL10 gl = null;
		boolean haveEgl = false;
		boolean haveSurface = false;
		boolean tellCreated = false;
		boolean tellChanged = false;

		try
		{
			while (true)
			{
				boolean newSurface;
				int w;
				int h;

				synchronized (manager)
				{
					while (true)
					{
						// done is checked before anything else, so an exit wins over a pending
						// pause. The finally block still releases EGL.
						if (done)
						{
							return;
						}

						// The renderer hears onPause only when there is EGL to release. paused
						// stays true until onResume.
						if (exitRequested)
						{
							exitRequested = false;
							paused = true;
							if (haveEgl)
							{
								renderer.onPause();
								eglHelper.destroySurface();
								eglHelper.finish();
								haveEgl = false;
								haveSurface = false;
							}
						}

						// Only the window surface is dropped and the context is kept, so
						// onSurfaceCreated is not repeated when the surface returns.
						if (!hasSurface && haveSurface)
						{
							eglHelper.destroySurface();
							haveSurface = false;
						}

						// Frames are drawn only while resumed, with a surface, with focus and with
						// a size. A 0x0 size keeps the thread waiting.
						if (!paused && hasSurface && hasFocus && width > 0 && height > 0)
						{
							break;
						}

						manager.wait();
					}

					// The size is copied under the lock so the renderer gets one consistent pair.
					// A size change forces a new window surface.
					newSurface = sizeChanged || !haveSurface;
					sizeChanged = false;
					w = width;
					h = height;
				}

				// EGL work runs outside the lock, so the view's callbacks are not blocked during
				// setup or drawing.
				if (!haveEgl)
				{
					eglHelper.initEgl();
					haveEgl = true;
					tellCreated = true;
				}

				if (newSurface)
				{
					gl = (GL10) eglHelper.createGL(view.getHolder());
					if (gl == null)
					{
						// EGL_BAD_NATIVE_WINDOW: the window is not ready yet, so try again shortly.
						haveSurface = false;
						sleep(100L);
						// Looping back through the lock means a pause or an exit is still seen
						// during the retries.
						continue;
					}
					haveSurface = true;
					tellChanged = true;
				}

				if (tellCreated)
				{
					// onSurfaceCreated always comes before onSurfaceChanged, and both come before
					// the first onDrawFrame.
					renderer.onSurfaceCreated(gl, eglHelper.config);
					tellCreated = false;
				}

				if (tellChanged)
				{
					renderer.onSurfaceChanged(gl, w, h);
					tellChanged = false;
				}

				renderer.onDrawFrame(gl);

				if (!eglHelper.swapBuffers())
				{
					// The context was lost: EGL is set up anew for the next frame.
					eglHelper.destroySurface();
					eglHelper.finish();
					haveEgl = false;
					haveSurface = false;
				}
			}
		}
		finally
		{
			// This is reached through done, through an interrupt, or through an exception from the
			// renderer. EGL is released in every case.
			if (haveEgl)
			{
				eglHelper.destroySurface();
				eglHelper.finish();
			}
		}
	} // guardedRun


	/**
	 * Frames are drawn continuously, so this only wakes a waiting thread to look at its state.
	 */
	public void requestRender()
	{
		synchronized (manager)
		{
			manager.notifyAll();
		}
	} // requestRender


	public void onResume()
	{
		synchronized (manager)
		{
			paused = false;
			manager.notifyAll();
		}
	} // onResume


	public void onWindowFocusChanged(boolean hasFocus)
	{
		synchronized (manager)
		{
			this.hasFocus = hasFocus;
			manager.notifyAll();
		}
	} // onWindowFocusChanged


	public void onSurfaceCreated()
	{
		synchronized (manager)
		{
			hasSurface = true;
			manager.notifyAll();
		}
	} // onSurfaceCreated


	public void onSurfaceChanged(int w, int h)
	{
		synchronized (manager)
		{
			width = w;
			height = h;
			sizeChanged = true;
			manager.notifyAll();
		}
	} // onSurfaceChanged


	public void onSurfaceDestroyed()
	{
		synchronized (manager)
		{
			hasSurface = false;
			manager.notifyAll();
		}
	} // onSurfaceDestroyed


	/**
	 * Ends the thread and blocks until it has released EGL and stopped.
	 */
	public void requestExitAndWait()
	{
		synchronized (manager)
		{
			done = true;
			manager.notifyAll();
			while (!exited)
			{
				try
				{
					manager.wait();
				}
				catch (InterruptedException e)
				{
					// The interrupt flag is restored. The caller then returns without knowing
					// whether the thread has ended.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	} // requestExitAndWait
}
