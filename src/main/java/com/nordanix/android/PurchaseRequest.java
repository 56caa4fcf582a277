package com.nordanix.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Billing request that buys one item. The market answers with the buy page, which is shown to the
 * user; the outcome arrives later as RESPONSE_CODE and PURCHASE_STATE_CHANGED broadcasts.
 */
public class PurchaseRequest extends BillingRequest
{
	public final String itemId;

	public PurchaseRequest(String itemId)
	{
		// -1 is passed as the start id.
		super(-1);
		this.itemId = itemId;
	}

	@Override
	protected void onResult(com.nordanix.googleiap.ResponseCode code)
	{
		com.nordanix.googleiap.ResponseHandler.responseCodeReceived(GluGoogleIAP.instance, this, code);
	}

	@Override
	protected long callService() throws RemoteException
	{
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", itemId);

		Bundle response = GluGoogleIAP.instance.billingService.sendBillingRequest(request);
		logResponse("requestPurchase", response);

		// Null when the response has no buy page.
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		if (pendingIntent == null)
		{
			GameDebug.logWarning("requestPurchase: no buy page for " + itemId);
			// With no buy page nothing is shown and the request counts as invalid.
			return com.nordanix.googleiap.BillingConsts.INVALID_REQUEST_ID;
		}
		// The empty Intent adds nothing to the buy page intent.
		com.nordanix.googleiap.ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());

		// A response without REQUEST_ID also gives the invalid id.
		return response.getLong("REQUEST_ID", com.nordanix.googleiap.BillingConsts.INVALID_REQUEST_ID);
	}
}
