package com.nordanix.android;

/**
 * One record of a PurchaseQueue file: product name, transaction timestamp, done flag and a
 * fixed-size reserved buffer that is saved and loaded with the record.
 */
class PendingRequest
{
	static final int BUFFER_SIZE = 32;

	String name = null;
	long timestamp = 0;
	boolean done = false;
	/**
	 * Starts as 32 zero bytes, so a record that never set it still has a full buffer.
	 */
	byte[] buffer = new byte[BUFFER_SIZE];

	PendingRequest(PurchaseQueue owner)
	{
	}
}
