package com.nordanix.android;

import com.social.request.JsonRequestListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the "me/friends" answer: keeps the friends as uid/name pairs, maps each name to its uid for
 * sendPicture, and hands the pairs to native code.
 */
class FriendsCallback extends JsonRequestListener
{
	final FacebookConnect owner;

		
	FriendsCallback(final FacebookConnect owner)
	{
		this.owner = owner;
	} // FriendsCallback
	
	
	@Override
	public void onComplete(final JSONObject jsonObject)
	{
		try
		{
			final JSONArray data = jsonObject.getJSONArray("data");
			// Two slots per friend: the uid at 2*i and the name at 2*i+1. For example, 3 friends
			// give 6 entries.
			final String[] friends = new String[data.length() * 2];
			final char[][] friendChars = new char[friends.length][];

			for (int i = 0; i < data.length(); i++)
			{
				final JSONObject friend = data.getJSONObject(i);
				// optString gives "" for a missing field instead of throwing.
				friends[2 * i] = friend.optString("id");
				friends[2 * i + 1] = friend.optString("name");
				// The map is keyed by name, so of two friends with the same name only the later
				// uid is kept.
				owner.pictureCache.put(friends[2 * i + 1], friends[2 * i]);
			} // for

			for (int i = 0; i < friends.length; i++)
			{
				friendChars[i] = FileUtils.toNullTerminatedChars(friends[i]);
			} // for

			GameDebug.logWarning("Got " + data.length() + " FB friends.");

			// The count passed on is the number of friends, which is half of friendChars.length.
			owner.friendList = friends;
			// The list goes over the char[][] argument that the single-value events leave null.
			GluJNI.javaToNativeFacebook(12, data.length(), null, friendChars);

			onFinish(true);
		} // try 
		catch (final Exception exception)
		{
			// A missing "data" array or any other failure ends like a failed load.
			GameDebug.logError("Exception while getting friends", exception);
			onFinish(false);
		} // catch
	} // onComplete

	
	@Override
	public void onFinish(final boolean ok)
	{
		if (!ok)
		{
			GameDebug.logWarning("Could not load FB friends.");
		} // if

		// Cleared either way so loadFriends can ask again.
		owner.friendsRequest = null;
	} // onFinish
} // class FriendsCallback
