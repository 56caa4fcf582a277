package com.nordanix.android;

import android.media.MediaPlayer;

/**
 * Buffering progress of ModifiedVideoView's player. The view has no media controller and keeps no
 * buffer percentage, so the progress is only logged.
 */
class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener
{
	final ModifiedVideoView view;
	
	
	BufferingUpdateListener(final ModifiedVideoView view)
	{
		this.view = view;
	} // BufferingUpdateListener
	
	
	public void onBufferingUpdate(final MediaPlayer mp, final int percent)
	{
		// Called again for every buffering update, so this logs often.
		GameDebug.logWarning("Video buffered: " + percent + "%");
	} // onBufferingUpdate
} // class BufferingUpdateListener
