package com.nordanix.android;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the loading view (GameSurfaceView). It notes whether the GL driver has ATITC
 * texture compression (GameLet.selectLibrary and selectDeviceLibrary read atitcSupported), clears
 * the screen, and once the first frame is drawn lets GameLet go on with the start:
 * pauseOldSdkView sends message 13 (startGameView).
 */
class GlRenderer implements GLSurfaceView.Renderer
{
	final GameLet activity;
	/**
	 * Guards the one hand-over to GameLet. It is kept per renderer.
	 */
	private boolean startSent = false;


	/**
	 * The view is not kept.
	 */
	public GlRenderer(GameSurfaceView view, GameLet activity)
	{
		this.activity = activity;
	} // constructor


	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
		// A plain substring search. Null extensions count as no ATITC.
		activity.atitcSupported = extensions != null && extensions.indexOf("GL_ATI_texture_compression_atitc") != -1;
	} // onSurfaceCreated


	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		gl.glViewport(0, 0, width, height);
	} // onSurfaceChanged


	public void onDrawFrame(GL10 gl)
	{
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// pauseOldSdkView runs once per renderer, on the GL thread, after the first clear.
		if (!startSent)
		{
			startSent = true;
			GameDebug.logDebug("Loading view drew its first frame");
			activity.pauseOldSdkView();
		}
	} // onDrawFrame
}
