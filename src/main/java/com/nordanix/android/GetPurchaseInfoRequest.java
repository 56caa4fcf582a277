package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Billing request that asks the market for the signed purchase data of notified orders; the data
 * arrives as a PURCHASE_STATE_CHANGED broadcast carrying this request's nonce.
 */
public class GetPurchaseInfoRequest extends BillingRequest
{
	/**
	 * Written by each callService and read by onServiceCrashed.
	 */
	long nonce;
	final String[] notificationIds;

	public GetPurchaseInfoRequest(int startId, String[] ids)
	{
		super(startId);
		notificationIds = ids;
	}

	@Override
	protected void onServiceCrashed(RemoteException e)
	{
		super.onServiceCrashed(e);
		// The nonce of the failed call is given up, since no answer will carry it.
		com.nordanix.googleiap.NonceManager.removeNonce(nonce);
	}

	@Override
	protected long callService() throws RemoteException
	{
		// A fresh nonce per call; it is kept so a crash can remove it.
		nonce = com.nordanix.googleiap.NonceManager.generateNonce();
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		request.putLong("NONCE", nonce);
		request.putStringArray("NOTIFY_IDS", notificationIds);

		Bundle response = GluGoogleIAP.instance.billingService.sendBillingRequest(request);
		logResponse("getPurchaseInformation", response);

		// INVALID_REQUEST_ID when the response has no REQUEST_ID.
		return response.getLong("REQUEST_ID", com.nordanix.googleiap.BillingConsts.INVALID_REQUEST_ID);
	}
}
