package com.nordanix.googleiap;

/**
 * Constants of the market billing protocol.
 */
public class BillingConsts
{
	// Request id for a request the market answers at once; BillingRequest keeps only ids >= 0.
	public static final long INVALID_REQUEST_ID = -1;
}
