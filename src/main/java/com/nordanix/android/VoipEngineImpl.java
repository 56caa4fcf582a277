package com.nordanix.android;

/**
 * The voice chat engine VoipBridge installs. This build has no voice backend (Glu-Voip is off and
 * no VoIP SDK is linked), so, like NullPlatformHandler for multiplayer, a session never starts:
 * it is never active or busy and always finished, and the commands have nothing to act on.
 */
public class VoipEngineImpl implements Screen
{
	public boolean isActive()
	{
		return false;
	}

	public void hide()
	{
	}

	public void update()
	{
	}

	public boolean isFinished()
	{
		// Always finished, so anything that waits for a voice session to end goes on at once.
		return true;
	}

	public boolean isBusy()
	{
		return false;
	}

	public void onEnter()
	{
	}

	public void onLeave()
	{
	}

	public void onDestroy()
	{
	}

	public void show()
	{
	}
}
