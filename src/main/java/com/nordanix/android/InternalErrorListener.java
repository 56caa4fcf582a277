package com.nordanix.android;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Puts ModifiedVideoView in the error state (-1) and passes the error to its error listener.
 */
class InternalErrorListener implements MediaPlayer.OnErrorListener
{
	final ModifiedVideoView view;
	
	
	InternalErrorListener(final ModifiedVideoView view)
	{
		this.view = view;
	} // InternalErrorListener
	
	
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		Log.d(view.tag, "Error: " + what + "," + extra);
		view.currentState = -1;
		view.targetState = -1;
		if (view.errorListener != null)
		{
			view.errorListener.onError(view.mediaPlayer, what, extra);
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener.
		return true;
	} // onError
} // class InternalErrorListener
