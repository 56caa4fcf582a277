package com.nordanix.googleiap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordanix.android.GameDebug;
import com.nordanix.android.GluGoogleIAP;

/**
 * Receives the market's billing broadcasts and passes each one, with its extras, to the
 * GluGoogleIAP service. IN_APP_NOTIFY becomes a request for the purchase information.
 */
public class BillingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
		{
			// Renamed so the service fetches the purchase information; the notification's extras
			// go along with the command.
			action = "com.nordanix.googleiap.GET_PURCHASE_INFORMATION";
		}
		else if (!"com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)
				&& !"com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			GameDebug.logWarning("unexpected action: " + action);
			return;
		}

		// The explicit class sends the command only to GluGoogleIAP, and putExtras copies every
		// extra of the broadcast.
		Intent command = new Intent(action);
		command.setClass(context, GluGoogleIAP.class);
		command.putExtras(intent);
		context.startService(command);
	} // onReceive
}
