/*
 * Builds a CONFIRM_NOTIFICATIONS billing request that carries the given notification ids, sends it
 * through GluGoogleIAP's billing service, and returns the request id the service assigns.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

public class ConfirmNotificationsRequest extends BillingRequest
{
	final String[] notificationIds;

	public ConfirmNotificationsRequest(int startId, String[] ids)
	{
		super(startId);
		notificationIds = ids;
	}

	@Override
	protected long callService() throws RemoteException
	{
		Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
		request.putStringArray("NOTIFY_IDS", notificationIds);
		Bundle response = GluGoogleIAP.instance.billingService.sendBillingRequest(request);
		logResponse("confirmNotifications", response);
		// A response without REQUEST_ID yields BillingConsts.INVALID_REQUEST_ID.
		return response.getLong("REQUEST_ID", com.nordanix.googleiap.BillingConsts.INVALID_REQUEST_ID);
	}
}
