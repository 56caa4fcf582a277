/*
 * Sends a RESTORE_TRANSACTIONS billing request. callService generates a nonce, sends it with the
 * request and returns the service's request id. onResult passes the response code to
 * ResponseHandler, and a crashed service removes the nonce again.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

public class RestoreTransactionsRequest extends BillingRequest
{
	long nonce;

	public RestoreTransactionsRequest()
	{
		super(-1);
	}

	@Override
	protected void onServiceCrashed(RemoteException e)
	{
		super.onServiceCrashed(e);
		// Drops the nonce this request generated once the send has failed.
		com.nordanix.googleiap.NonceManager.removeNonce(nonce);
	}

	@Override
	protected void onResult(com.nordanix.googleiap.ResponseCode code)
	{
		com.nordanix.googleiap.ResponseHandler.responseCodeReceived(GluGoogleIAP.instance, this, code);
	}

	@Override
	protected long callService() throws RemoteException
	{
		nonce = com.nordanix.googleiap.NonceManager.generateNonce();
		Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", nonce);
		
		Bundle response = GluGoogleIAP.instance.billingService.sendBillingRequest(request);
		logResponse("restoreTransactions", response);
		
		return response.getLong("REQUEST_ID", com.nordanix.googleiap.BillingConsts.INVALID_REQUEST_ID);
	}
}
