package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Billing request that asks whether in-app billing is available. The market answers at once, and
 * the answer goes to the observer's onBillingSupported.
 */
public class CheckBillingSupportedRequest extends BillingRequest
{
	public CheckBillingSupportedRequest()
	{
		// -1 is passed as the start id.
		super(-1);
	}

	@Override
	protected long callService() throws RemoteException
	{
		Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		Bundle response = GluGoogleIAP.instance.billingService.sendBillingRequest(request);
		logResponse("checkBillingSupported", response);

		int code = response.getInt("RESPONSE_CODE");
		// Only RESULT_OK counts as supported; any other code is reported as unsupported.
		com.nordanix.googleiap.ResponseHandler.checkBillingSupportedResponse(code == com.nordanix.googleiap.ResponseCode.RESULT_OK.ordinal());
		// The answer is complete, so no response is expected for this request.
		return com.nordanix.googleiap.BillingConsts.INVALID_REQUEST_ID;
	}
}
