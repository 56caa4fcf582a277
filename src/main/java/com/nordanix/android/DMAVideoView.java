package com.nordanix.android;

import android.media.MediaPlayer;

/**
 * Movie view of DeviceMovieActivity (devices flagged pre-2.2, GameContainer.showVideoView). The
 * activity ends when the movie ends or fails.
 */
public class DMAVideoView extends ModifiedVideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public static DMAVideoView instance = null;
	
	final DeviceMovieActivity activity;
	
	
	public DMAVideoView(final DeviceMovieActivity activity)
	{
		super(activity);
		// Cleared again by DeviceMovieActivity.onDestroy.
		instance = this;
		this.activity = activity;
		setOnCompletionListener(this);
		setOnErrorListener(this);
	} // constructor
	
	
	public void prepare(final String path)
	{
		setVideoPath(path);
	} // prepare
	
	
	public void startPlayback()
	{
		start();
	} // startPlayback
	
	
	public void onCompletion(final MediaPlayer mp)
	{
		// Finishing the activity leads to onDestroy, which clears GameLet.moviePlaying.
		activity.finish();
	} // onCompletion
	
	
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		activity.finish();
		// True marks the error as handled, so MediaPlayer does not call onCompletion afterwards.
		return true;
	} // onError
} // class DMAVideoView
