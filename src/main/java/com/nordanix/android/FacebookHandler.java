package com.nordanix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Posts FacebookConnect's queued feeds on the UI thread (message 1: the player's feed, message 2:
 * a friend's feed), and hands the login activity's result to the session.
 */
class FacebookHandler extends Handler
{
	final FacebookConnect owner;
	
	
	FacebookHandler(final FacebookConnect owner)
	{
		this.owner = owner;
	} // FacebookHandler
	
	
	public void handleMessage(final Message message)
	{
		final Bundle params = new Bundle();
		
		if (message.what == 1)
		{
			params.putString("message", owner.queuedFeedBody);
			// putIfSet leaves out keys whose value is null, so the dialog never gets a null entry.
			putIfSet(params, "link", owner.feedLink);
		}
		else if (message.what == 2)
		{
			params.putString("message", owner.queuedFriendMessage);
			params.putString("uid", owner.queuedFriendUid);
			putIfSet(params, "picture", owner.queuedFriendPicture);
			putIfSet(params, "link", owner.queuedFriendLink);
			putIfSet(params, "name", owner.queuedFriendName);
		}
		else
		{
			// Any other message posts nothing and leaves the state as it is.
			return;
		} // if
		
		// State 7 (posting) makes the dialog callbacks report a failed post and return to 1.
		FacebookConnect.state = 7;
		// The owner also gets the dialog's outcome as its listener.
		owner.session.dialog(GameLet.instance, "stream.publish", params, owner);
	} // handleMessage
	
	
	private static void putIfSet(final Bundle params, final String key, final String value)
	{
		if (value != null)
		{
			params.putString(key, value);
		} // if
	} // putIfSet
	
	
	/**
	 * GameLet.onActivityResult passes the Facebook login activity's result (request code
	 * -87368187) here.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Every result is passed on whatever its request code.
		owner.session.authorizeCallback(requestCode, resultCode, data);
	} // onActivityResult
} // class FacebookHandler
