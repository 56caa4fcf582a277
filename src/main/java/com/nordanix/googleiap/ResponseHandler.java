/*
 * Forwards the billing service's answers to whatever observer PurchaseNotifier holds at the moment
 * of the call. Each method reads PurchaseNotifier.observer and drops the answer when none is
 * registered; only the buy page case logs a warning for that. The two responseCodeReceived
 * overloads are chosen by the static type of the request, sending purchase results to
 * onPurchaseResult and restore results to onRestoreResult.
 */
package com.nordanix.googleiap;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nordanix.android.GameDebug;
import com.nordanix.android.PurchaseRequest;
import com.nordanix.android.RestoreTransactionsRequest;

/**
 * Passes the market's answers to billing requests on to the observer registered with
 * PurchaseNotifier.
 */
public class ResponseHandler
{
	public static void checkBillingSupportedResponse(boolean supported)
	{
		if (PurchaseNotifier.observer != null)
		{
			PurchaseNotifier.observer.onBillingSupported(supported);
		}
	} // checkBillingSupportedResponse

	public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
	{
		if (PurchaseNotifier.observer == null)
		{
			GameDebug.logWarning("no observer to start the buy page");
			return;
		}
		// The observer posts the start to its handler, so this may be called from a thread other
		// than the UI thread.
		PurchaseNotifier.observer.startBuyPageActivity(pendingIntent, intent);
	} // buyPageIntentResponse

	public static void responseCodeReceived(Context context, PurchaseRequest request, ResponseCode responseCode)
	{
		if (PurchaseNotifier.observer != null)
		{
			PurchaseNotifier.observer.onPurchaseResult(request, responseCode);
		}
	} // responseCodeReceived

	public static void responseCodeReceived(Context context, RestoreTransactionsRequest request, ResponseCode responseCode)
	{
		if (PurchaseNotifier.observer != null)
		{
			PurchaseNotifier.observer.onRestoreResult(request, responseCode);
		}
	} // responseCodeReceived
}
