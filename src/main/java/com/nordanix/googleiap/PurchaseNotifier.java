package com.nordanix.googleiap;

import android.content.Context;

import com.nordanix.android.GameDebug;

/**
 * Holds the one registered PurchaseObserver and hands it the purchase state changes.
 */
public class PurchaseNotifier
{
	static PurchaseObserver observer = null;

	public static void register(PurchaseObserver purchaseObserver)
	{
		// Only one observer is held, so a new registration replaces the previous one.
		observer = purchaseObserver;
	} // register

	// There is only one observer, so unregistering always clears it (null is passed on shutdown).
	public static void unregister(PurchaseObserver purchaseObserver)
	{
		observer = null;
	} // unregister

	/**
	 * Runs at once on the caller's thread, so whatever the observer saves is saved before the
	 * caller decides whether to confirm the notification. Each order is one item.
	 */
	public static void notifyPurchaseStateChange(Context context, PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String developerPayload)
	{
		if (observer == null)
		{
			// Without an observer the change is only logged and is not kept for one registered
			// later.
			GameDebug.logWarning("no observer for the state change of " + productId + " (order " + orderId + ")");
			return;
		}
		// orderId is used only in the log above, and the observer always gets quantity 1.
		observer.onPurchaseStateChanged(purchaseState, productId, 1, purchaseTime, developerPayload);
	} // notifyPurchaseStateChange
}
