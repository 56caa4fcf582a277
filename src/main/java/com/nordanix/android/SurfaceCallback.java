package com.nordanix.android;

import android.view.SurfaceHolder;

/**
 * Opens ModifiedVideoView's video once its surface exists, starts it when the surface reaches the
 * video size, and releases the player when the surface goes away.
 */
class SurfaceCallback implements SurfaceHolder.Callback
{
	final ModifiedVideoView view;
	
	
	SurfaceCallback(final ModifiedVideoView view)
	{
		this.view = view;
	} // SurfaceCallback
	
	
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h)
	{
		view.surfaceWidth = w;
		view.surfaceHeight = h;
		// Playback starts here only with an open player, a pending start and a surface of exactly
		// the video size.
		if (view.mediaPlayer != null && view.targetState == 3 && view.videoWidth == w && view.videoHeight == h)
		{
			if (view.seekWhenPrepared != 0)
			{
				// The pending seek goes first so that playback starts at that position.
				view.seekTo(view.seekWhenPrepared);
			}
			view.start();
		}
	} // surfaceChanged
	
	
	public void surfaceCreated(final SurfaceHolder holder)
	{
		// The holder is set before openVideo, which draws on it.
		view.surfaceHolder = holder;
		view.openVideo();
	} // surfaceCreated
	
	
	public void surfaceDestroyed(final SurfaceHolder holder)
	{
		// The surface can no longer be drawn to after this returns.
		view.surfaceHolder = null;
		view.releaseMediaPlayer(true);
	} // surfaceDestroyed
} // class SurfaceCallback
