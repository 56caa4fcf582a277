package com.nordanix.android;

import android.media.AudioTrack;

/**
 * Refills the PCM stream: every notification period of the SoundManager's track (2048 frames)
 * asks the game for more audio, which it hands back through soundEvent 6 (writePcm).
 */
class PcmPositionListener implements AudioTrack.OnPlaybackPositionUpdateListener
{
	final SoundManager owner;
	
	
	PcmPositionListener(final SoundManager owner)
	{
		this.owner = owner;
	} // PcmPositionListener
	
	
	public void onPeriodicNotification(final AudioTrack track)
	{
		// Only a request is made here; the track plays just what writePcm has queued.
		GluJNI.requestAudioData();
	} // onPeriodicNotification
	
	
	public void onMarkerReached(final AudioTrack track)
	{
		// SoundManager sets no marker, only the notification period.
	} // onMarkerReached
} // class PcmPositionListener
