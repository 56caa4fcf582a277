/*
 * Forwards each encode call, with its arguments unchanged, to AppCircleInstalls when
 * BuildSettings.appCircleEnabled is set, and otherwise to TapjoyAdapter.
 */
package com.nordanix.android;

public class CodecDispatch
{
	public static int encode(int id, int param, byte[] outBytes, char[] outChars)
	{
		if (BuildSettings.appCircleEnabled)
		{
			return AppCircleInstalls.dispatch(id, param, outBytes, outChars);
		}
		
		return TapjoyAdapter.handleEvent(id, param, outBytes, outChars);
	}
}
