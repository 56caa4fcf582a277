/*
 * Handles the user info reply: the id and name go to the native side as events 6 and 8, followed
 * by event 4 with 1. Any exception instead reports event 4 with 5 and sets FacebookConnect.state
 * to 5.
 */
package com.nordanix.android;

import com.social.request.JsonRequestListener;
import org.json.JSONObject;

class UserInfoCallback extends JsonRequestListener
{
	final FacebookConnect owner;

		
	UserInfoCallback(final FacebookConnect owner)
	{
		this.owner = owner;
	} // UserInfoCallback
	
	
	@Override
	public void onComplete(final JSONObject jsonObject)
	{
		try
		{
			final String userId = jsonObject.optString("id");
			final String userName = jsonObject.optString("name");

			GameDebug.logWarning("uid = " + userId + ", name = " + userName);

			final byte[] userIdBytes = FileUtils.toBytes(userId);
			final byte[] nameUtf8 = FileUtils.encodeUtf8(userName, true);

			GluJNI.sendFacebookEvent(6, 0, userIdBytes);
			GluJNI.sendFacebookEvent(8, 0, nameUtf8);
			GluJNI.sendFacebookEvent(4, 1, null);

			onFinish(true);
		} // try 
		catch (final Exception exception)
		{
			GameDebug.logError("Exception while getting info", exception);
			onFinish(false);
		} // catch
		
	} // onComplete

	
	@Override
	public void onFinish(final boolean ok)
	{
		if (!ok)
		{
			GluJNI.sendFacebookEvent(4, 5, null);
			FacebookConnect.state = 5;
		} // if

		// Runs on both outcomes, so the owner's pending request reference is cleared once a reply
		// is handled.
		owner.userInfoRequest = null;
	} // onFinish
} // class UserInfoCallback
