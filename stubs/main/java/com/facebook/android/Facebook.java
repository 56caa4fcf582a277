// Stand-in for the Facebook Android SDK session: sign-in service, not rebuilt; no network.
// A login or a dialog (stream.publish) does not finish by itself: it stays pending, as the SDK's
// dialog would wait for the user, until a test calls finishPending/failPending, or the login
// activity's result comes back through authorizeCallback.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	// The open dialog ("oauth" for a login), what it was opened with, and who waits for it.
	public static String pendingAction = null;
	public static Bundle pendingParams = null;
	public static DialogListener pendingListener = null;
	private static Facebook pendingSession = null;

	public final String appId;
	private String accessToken = null;


	public Facebook(String appId)
	{
		this.appId = appId;
	}

	public boolean isSessionValid()
	{
		// Checks only the token; the SDK also rejects an expired one.
		return accessToken != null;
	}

	public void authorize(Activity activity, DialogListener listener)
	{
		open("oauth", new Bundle(), listener);
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
	{
		open(action, parameters, listener);
	}

	public String logout(Context context)
	{
		accessToken = null;
		return "true";
	}

	// The login activity's result: OK with an access_token completes the pending login, anything
	// else cancels it.
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
		// requestCode is ignored here; the SDK acts only on its own login request code.
		if (pendingSession == this && "oauth".equals(pendingAction))
		{
			finishPending((resultCode == Activity.RESULT_OK && data != null) ? data.getExtras() : null);
		}
	}

	private void open(String action, Bundle parameters, DialogListener listener)
	{
		pendingAction = action;
		pendingParams = parameters;
		pendingListener = listener;
		pendingSession = this;
	}

	// Test hook: the service answers the pending dialog with these values (a login's carry
	// "access_token"); null means the user cancelled.
	public static void finishPending(Bundle values)
	{
		DialogListener listener = pendingListener;
		Facebook session = pendingSession;
		pendingListener = null;
		pendingSession = null;
		if (listener == null)
		{
			return;
		}
		if (values == null)
		{
			listener.onCancel();
			return;
		}
		if ("oauth".equals(pendingAction))
		{
			session.accessToken = values.getString("access_token");
		}
		listener.onComplete(values);
	}

	// Test hook: the pending dialog fails (e.g. no network).
	public static void failPending(String message)
	{
		DialogListener listener = pendingListener;
		pendingListener = null;
		pendingSession = null;
		if (listener != null)
		{
			listener.onError(new DialogError(message, -2, null));
		}
	}
}
