package com.nordanix.android;

import android.media.MediaPlayer;

/**
 * Moves ModifiedVideoView to state 2 (prepared) and starts playback when start() was asked for
 * before the player was ready.
 */
class InternalPreparedListener implements MediaPlayer.OnPreparedListener
{
	final ModifiedVideoView view;
	
	
	InternalPreparedListener(final ModifiedVideoView view)
	{
		this.view = view;
	} // InternalPreparedListener
	
	
	public void onPrepared(final MediaPlayer mp)
	{
		view.currentState = 2;
		view.canPause = true;
		view.canSeekBack = true;
		if (view.preparedListener != null)
		{
			view.preparedListener.onPrepared(view.mediaPlayer);
		}
		view.videoWidth = mp.getVideoWidth();
		view.videoHeight = mp.getVideoHeight();
		
		final int seekTo = view.seekWhenPrepared;
		// A nonzero value is a position asked for before the player was ready; 0 means no seek.
		if (seekTo != 0)
		{
			view.seekTo(seekTo);
		}
		
		if (view.videoWidth != 0 && view.videoHeight != 0)
		{
			// Sizing the surface to the video brings a surfaceChanged, where SurfaceCallback
			// starts playback once the sizes match.
			view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
			// When the surface already has the video size no surfaceChanged follows, so start here.
			if (view.surfaceWidth == view.videoWidth && view.surfaceHeight == view.videoHeight && view.targetState == 3)
			{
				view.start();
			}
		}
		else if (view.targetState == 3)
		{
			// The size may come later; play anyway.
			view.start();
		}
	} // onPrepared
} // class InternalPreparedListener
