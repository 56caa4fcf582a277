package com.nordanix.android;

import android.content.Intent;

/**
 * An IAP store that takes the activity results of its own screens (request code -87368190).
 */
public interface ResultAwareStore
{
	/**
	 * data may be null, as in any activity result.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
