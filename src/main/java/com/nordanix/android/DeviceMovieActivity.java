package com.nordanix.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;

/**
 * Full-screen movie activity for devices flagged pre-2.2 (GluJNICallback.movieEvent, message 2
 * starts it for result -87368188). GameLet.moviePlaying is true while it plays.
 */
public class DeviceMovieActivity extends Activity
{
	public static DeviceMovieActivity instance = null;
	public static String movieSource = null;
	
	
	// Finds the movie by file name and copies it where the media player can read it.
	public static boolean play(final String name)
	{
		final File movie = FileUtils.findFile(name);
		// False when the file is not found or cannot be copied.
		if (movie == null || !FileUtils.playLocalVideo(movie))
		{
			GameDebug.logWarning("Movie not available: " + name);
			return false;
		}
		
		// Set only on success; after a failure the previous value stays.
		movieSource = FileUtils.getTempVideoFile().getAbsolutePath();
		return true;
	} // play
	
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		
		new GameContainer(this).showVideoView();
	} // onCreate
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// movieEvent 5 now reports the movie as over
		if (GameLet.instance != null)
		{
			GameLet.instance.moviePlaying = false;
		}
		// Cleared so that no stale activity or view is left in the statics.
		DMAVideoView.instance = null;
		instance = null;
	} // onDestroy
} // class DeviceMovieActivity
