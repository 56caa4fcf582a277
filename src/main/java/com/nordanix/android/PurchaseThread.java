package com.nordanix.android;

/**
 * Sends the purchase request for the current product off the calling thread.
 */
class PurchaseThread extends Thread
{
	final GluGoogleIAP owner;

	PurchaseThread(GluGoogleIAP owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		try
		{
			owner.requestPurchase(GluGoogleIAP.currentProductId);
		}
		catch (Exception e)
		{
			GameDebug.logError("purchase request failed", e);
			// Any exception ends the purchase as failed instead of leaving it pending.
			owner.failPurchase();
		}
	}
}
