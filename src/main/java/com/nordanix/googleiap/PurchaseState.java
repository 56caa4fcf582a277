package com.nordanix.googleiap;

/**
 * State of one order in the market's signed purchase data; the ordinal is the JSON purchaseState.
 */
public enum PurchaseState
{
	PURCHASED,
	CANCELED,
	REFUNDED;

	// An unknown state is taken as CANCELED, which grants nothing.
	public static PurchaseState fromOrdinal(int state)
	{
		// For example, 2 gives REFUNDED, while 3 or -1 gives CANCELED.
		PurchaseState[] values = values();
		if (state < 0 || state >= values.length)
		{
			return CANCELED;
		}
		return values[state];
	} // fromOrdinal
}
