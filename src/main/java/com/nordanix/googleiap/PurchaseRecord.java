/*
 * Plain holder for one order's fields; when PurchaseVerifier reads an order without notificationId
 * or developerPayload, those fields are null, and a missing orderId becomes an empty string.
 */
package com.nordanix.googleiap;

/**
 * One order from verified purchase data.
 */
public class PurchaseRecord
{
	public PurchaseState state;
	public String notificationId;
	public String productId;
	public String orderId;
	public long purchaseTime;
	public String payload;

	public PurchaseRecord(PurchaseState state, String notificationId, String productId, String orderId, long purchaseTime, String payload)
	{
		this.state = state;
		this.notificationId = notificationId;
		this.productId = productId;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.payload = payload;
	}
}
