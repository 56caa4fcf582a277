// Stand-in for the social request helper library's JSON listener: a Facebook request listener
// that hands the response on as a JSONObject; a failed request or bad body gives onFinish(false).
package com.social.request;

import com.facebook.android.AsyncFacebookRunner;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public abstract class JsonRequestListener implements AsyncFacebookRunner.RequestListener
{
	public abstract void onComplete(JSONObject json);

	public abstract void onFinish(boolean ok);

	public void onComplete(String response, Object state)
	{
		JSONObject json;
		try
		{
			json = new JSONObject(response);
		}
		catch (JSONException e)
		{
			onFinish(false);
			return;
		}
		onComplete(json);
	}

	public void onIOException(IOException e, Object state)
	{
		onFinish(false);
	}
}
