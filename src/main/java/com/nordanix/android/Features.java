package com.nordanix.android;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * In-game movie layer (Android 2.2 and later), laid out by GameContainer in the 854x480 box above
 * the game view. Native movieEvent picks the movie through movieController (play, start, pause,
 * autoPlay) and message 2/3 show and hide it.
 */
public class Features extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public static Features instance = null;
	public static MovieController movieController = null;
	
	
	/**
	 * The movie player. play() runs on the game's thread, so it only finds the movie; the view is
	 * touched in startVideo on the UI thread.
	 */
	public static class MovieController extends ModifiedVideoView
	{
		// start as soon as the movie is shown, without waiting for movieEvent 2
		public boolean autoPlay = false;
		
		
		public MovieController(final Context context)
		{
			super(context);
		} // constructor
		
		
		// Finds the movie as the full-screen player does, into DeviceMovieActivity.movieSource.
		public boolean play(final String name)
		{
			return DeviceMovieActivity.play(name);
		} // play
	} // class MovieController
	
	
	public Features(final Context context)
	{
		super(context);
		// Each new Features replaces instance and movieController, so the last one built is the
		// one used.
		instance = this;
		
		movieController = new MovieController(context);
		// The video surface goes above the game's GL surface.
		movieController.setZOrderMediaOverlay(true);
		movieController.setOnCompletionListener(this);
		movieController.setOnErrorListener(this);
		addView(movieController, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		
		setBackgroundColor(Color.BLACK);
		// Hidden until startVideo, so the game view stays uncovered.
		setVisibility(GONE);
	} // constructor
	
	
	// message 2: show the movie chosen by movieController.play
	public void startVideo()
	{
		setVisibility(VISIBLE);
		// This shows whatever play() last put in movieSource, so play must come first.
		movieController.setVideoPath(DeviceMovieActivity.movieSource);
		if (movieController.autoPlay)
		{
			movieController.start();
		}
	} // startVideo
	
	
	// message 3: stop the movie and uncover the game
	public void stopVideo()
	{
		// Playback stops before the layer hides, so no sound goes on behind the game.
		movieController.stopPlayback();
		setVisibility(GONE);
	} // stopVideo
	
	
	public void onCompletion(final MediaPlayer mp)
	{
		// A finished movie and a failed movie both end through message 3 (stopVideo).
		GameLet.instance.postMessage3();
	} // onCompletion
	
	
	public boolean onError(final MediaPlayer mp, final int what, final int extra)
	{
		GameLet.instance.postMessage3();
		// Returning true marks the error handled, so MediaPlayer does not also call onCompletion
		// and post message 3 twice.
		return true;
	} // onError
} // class Features
