package com.nordanix.android;

import android.media.MediaPlayer;

/**
 * Keeps ModifiedVideoView's video size and fixes the surface to it.
 */
class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener
{
	final ModifiedVideoView view;
	
	
	VideoSizeListener(final ModifiedVideoView view)
	{
		this.view = view;
	} // VideoSizeListener
	
	
	public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height)
	{
		view.videoWidth = mp.getVideoWidth();
		view.videoHeight = mp.getVideoHeight();
		// A zero dimension means the size is not known yet; the surface then keeps its current
		// size.
		if (view.videoWidth != 0 && view.videoHeight != 0)
		{
			view.getHolder().setFixedSize(view.videoWidth, view.videoHeight);
		}
	} // onVideoSizeChanged
} // class VideoSizeListener
