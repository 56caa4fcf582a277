package com.nordanix.googleiap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.nordanix.android.GameDebug;
import com.nordanix.android.PurchaseRequest;
import com.nordanix.android.RestoreTransactionsRequest;

/**
 * Receives the billing results. The game's observer is registered with PurchaseNotifier; the
 * activity shows the market's buy page.
 */
public abstract class PurchaseObserver
{
	/**
	 * The activity whose startIntentSender launches the buy page.
	 */
	private final Activity activity;
	/**
	 * All work of startBuyPageActivity runs on this handler's thread.
	 */
	private final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onPurchaseResult(PurchaseRequest request, ResponseCode responseCode);

	public abstract void onRestoreResult(RestoreTransactionsRequest request, ResponseCode responseCode);

	/**
	 * Starts the market's buy page. Purchase requests are sent off the UI thread, so the start is
	 * posted to the handler.
	 */
	void startBuyPageActivity(final PendingIntent pendingIntent, final Intent intent)
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					// The intent is merged into the pending intent as fill-in; flagsMask,
					// flagsValues and extraFlags are all 0.
					activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
				}
				catch (IntentSender.SendIntentException e)
				{
					// A failed start is only logged; nothing here reports it to the observer.
					GameDebug.logError("error starting the buy page", e);
				}
			}
		});
	} // startBuyPageActivity
}
