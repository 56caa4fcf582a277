package com.nordanix.android;

import android.media.MediaPlayer;

/**
 * Marks ModifiedVideoView's playback as complete (state 5) and tells its completion listener.
 */
class InternalCompletionListener implements MediaPlayer.OnCompletionListener
{
	final ModifiedVideoView view;
	
	
	InternalCompletionListener(final ModifiedVideoView view)
	{
		this.view = view;
	} // InternalCompletionListener
	
	
	public void onCompletion(final MediaPlayer mp)
	{
		// The target state moves too, so a later surfaceChanged or onPrepared no longer starts
		// playback.
		view.currentState = 5;
		view.targetState = 5;
		if (view.completionListener != null)
		{
			view.completionListener.onCompletion(view.mediaPlayer);
		}
	} // onCompletion
} // class InternalCompletionListener
