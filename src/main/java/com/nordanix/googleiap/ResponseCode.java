package com.nordanix.googleiap;

/**
 * Response codes of the market billing service. The constants are in the market's order, so a
 * constant's ordinal is its code on the wire.
 */
public enum ResponseCode
{
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	// A code the market does not define is treated as RESULT_ERROR.
	public static ResponseCode fromOrdinal(int code)
	{
		// For example, 1 gives RESULT_USER_CANCELED, while 7 or -1 gives RESULT_ERROR.
		ResponseCode[] values = values();
		if (code < 0 || code >= values.length)
		{
			return RESULT_ERROR;
		}
		return values[code];
	} // fromOrdinal
}
