package com.nordanix.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The native game's view. Its GL thread starts the engine when the surface is first created
 * (resource paths, GL attributes, device data), then ticks and draws it every frame. Keys and
 * touches go to the engine once it runs. GameLet pauses, resumes and destroys the view along
 * with the native side (pauseNative, resumeNative, cleanupAndReset).
 */
public class GameView extends ModifiedGLSurfaceView
{
	public static GameView instance = null;
	// The view while the game runs in it: from initialize() until destroy().
	public static GameView activeView = null;

	// Last accelerometer reading from GameLet.onSensorChanged, 16.16 fixed point. GluJNI has no
	// native that takes it, so it is only kept here.
	public int accelX = 0;
	public int accelY = 0;
	public int accelZ = 0;

	private boolean engineStarted = false;
	private long lastFrameTime = 0L;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;


	public GameView(Context context)
	{
		super(context);
		instance = this;
		// The result is not kept. onTouchEvent reaches the touch state through
		// TouchInput.instance.
		new TouchInput();
		setFocusable(true);
		setFocusableInTouchMode(true);
	} // constructor


	public void initialize()
	{
		// As above, startEngine reaches this through NativeBridgeState.instance.
		new NativeBridgeState();
		setRenderer(new GameRenderer());
		// activeView is set only here and cleared in destroy.
		activeView = this;
		InputHelper.enablePositionEvents();
	} // initialize


	public void pause()
	{
		onPause();
	} // pause


	public void resume()
	{
		onResume();
	} // resume


	public void destroy()
	{
		// The view stops being active and stops taking position events before its GL thread
		// pauses.
		InputHelper.disablePositionEvents();
		activeView = null;
		onPause();
	} // destroy


	public void onAccelerometer(int x, int y, int z)
	{
		accelX = x;
		accelY = y;
		accelZ = z;
	} // onAccelerometer


	private static boolean isEngineRunning()
	{
		// Until GameLet stops blocking native calls, keys and touches return false so the system
		// can handle them.
		return GameLet.instance != null && !GameLet.instance.isNativeBlocked();
	} // isEngineRunning


	/**
	 * The virtual cursor, while shown, takes the d-pad and its centre. While the overlay shows a
	 * fullscreen ad or its menu web view, keys go there; otherwise they go to the engine,
	 * game-keypad keys moved into their own range by InputHelper.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (VirtualCursorView.instance != null && VirtualCursorView.instance.handleKey(event))
		{
			return true;
		}
		if (GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.interceptKeyEvent(keyCode, event))
		{
			return true;
		}
		if (!isEngineRunning())
		{
			return false;
		}
		// A key reaches the engine only after the cursor and the overlay have turned it down.
		GluJNI.keyPressed(InputHelper.mapKeyCode(event));
		return true;
	} // onKeyDown


	/**
	 * As onKeyDown; releasing Back over a fullscreen ad closes the ad.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (VirtualCursorView.instance != null && VirtualCursorView.instance.handleKey(event))
		{
			return true;
		}
		if (GluCanvasOverlayGroup.instance != null && GluCanvasOverlayGroup.instance.handleKeyEvent(keyCode, event))
		{
			return true;
		}
		if (!isEngineRunning())
		{
			return false;
		}
		GluJNI.keyReleased(InputHelper.mapKeyCode(event));
		return true;
	} // onKeyUp


	/**
	 * Touchpad motion steers the virtual cursor while it is shown. Every other pointer goes to the
	 * engine through TouchInput under its own id: down and up for the pointer the action names, a
	 * move for each pointer. Before Android 2.0 there is one pointer.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if (VirtualCursorView.instance != null && VirtualCursorView.instance.handleMotion(event))
		{
			return true;
		}
		if (!isEngineRunning())
		{
			return false;
		}

		// The mask drops the pointer-index bits, e.g. 0x0105 becomes 5 (ACTION_POINTER_DOWN).
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final int count = FileUtils.getPointerCount(event);

		if (action == MotionEvent.ACTION_CANCEL)
		{
			// A cancel resets every pointer and sends nothing.
			TouchInput.instance.reset();
		}
		else if (count == 0)
		{
			// With no pointer count the event goes out as pointer id 0 with its action unchanged.
			TouchInput.instance.sendTouch(action, (int) event.getX(), (int) event.getY(), 0);
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{
			for (int i = 0; i < count; i++)
			{
				// One move per pointer, each under its own id rather than its index.
				TouchInput.instance.sendTouch(MotionEvent.ACTION_MOVE, FileUtils.getX(event, i), FileUtils.getY(event, i), FileUtils.getPointerId(event, i));
			}
		}
		else
		{
			// ACTION_POINTER_DOWN (5) / ACTION_POINTER_UP (6) carry the pointer index in bits 8-15.
			final int index = (event.getAction() >> 8) & 0xFF;
			// Primary and secondary downs and ups both become DOWN or UP. Any other action goes
			// out as -1. For example, 0x0106 sends UP for the pointer at index 1.
			final int touch = (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) ? MotionEvent.ACTION_DOWN
					: (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) ? MotionEvent.ACTION_UP : -1;
			TouchInput.instance.sendTouch(touch, FileUtils.getX(event, index), FileUtils.getY(event, index), FileUtils.getPointerId(event, index));
		}
		return true;
	} // onTouchEvent


	/**
	 * Starts the engine on the GL thread: resource paths, the sizes of the chosen EGL config, then
	 * the screen and the device data GameLet collected. Afterwards GameLet lets native calls
	 * through (isNativeBlocked).
	 */
	private void startEngine(EGLConfig config)
	{
		// Order matters: resources, then GL attributes, then the native library with the device
		// data.
		GluJNI.initResources();

		EGL10 egl = (EGL10) EGLContext.getEGL();
		// This runs on the GL thread with the context current, so the current display is the one
		// in use.
		EGLDisplay display = egl.eglGetCurrentDisplay();
		GluJNI.initGLAttributes(getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE),
				getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE),
				getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE),
				getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE),
				getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE));

		GameLet g = GameLet.instance;
		GluJNI.initNativeLibrary(g.screenWidth, g.screenHeight, g.sdkVersion,
				FileUtils.toBytes(g.locale),
				FileUtils.toBytes(g.displayLanguage),
				FileUtils.toBytes(g.countryCode),
				FileUtils.toBytes(g.deviceUdid),
				// null when the package version could not be read (GameLet.collectDeviceInfo)
				FileUtils.toBytes(g.versionString == null ? "" : g.versionString),
				FileUtils.toBytes(g.versionMajor),
				FileUtils.toBytes(g.versionMinor),
				FileUtils.toBytes(g.versionPatch),
				FileUtils.toBytes(g.sdkVersionString),
				FileUtils.toBytes(g.osRelease),
				FileUtils.toBytes(g.timeZoneId),
				FileUtils.toBytes(g.deviceModel));

		// engineInitialized is set under the bridge lock. engineReady comes after it, so it is
		// true only once every init call has returned.
		synchronized (NativeBridgeState.instance.lock)
		{
			NativeBridgeState.instance.engineInitialized = true;
		}
		g.engineReady = true;
	} // startEngine


	private static int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute)
	{
		int[] value = new int[1];
		// 0 when the query fails.
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	} // getConfigAttrib


	/**
	 * The renderer GameView's GL thread calls. It is not the view itself, because the view's
	 * onPause() pauses the GL thread.
	 */
	private class GameRenderer implements GLRenderer
	{
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// A new EGL context after a pause or a lost context does not start the engine again.
			if (!engineStarted)
			{
				// The flag is set before startEngine, so an exception inside it does not lead to a
				// second start.
				engineStarted = true;
				startEngine(config);
			}
		} // onSurfaceCreated


		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// Kept for tickAndDraw. GLThread calls this before the first onDrawFrame of each
			// surface.
			surfaceWidth = width;
			surfaceHeight = height;
		} // onSurfaceChanged


		/**
		 * updateTime gets the milliseconds since the previous frame (0 for the first frame after
		 * a start or a pause), tickAndDraw the surface size.
		 */
		public void onDrawFrame(GL10 gl)
		{
			long now = System.currentTimeMillis();
			// For example, frames at 1000 ms and 1016 ms pass 16. The long difference is cast to
			// int.
			GluJNI.updateTime(lastFrameTime == 0L ? 0 : (int) (now - lastFrameTime));
			lastFrameTime = now;
			GluJNI.tickAndDraw(surfaceWidth, surfaceHeight);
		} // onDrawFrame


		public void onPause()
		{
			// The time spent paused is not game time.
			lastFrameTime = 0L;
		} // onPause
	}
}
