// Stand-in for the Tapjoy connect SDK's notifier: the answers to the game's requests.
package com.tapjoy;

import android.graphics.Bitmap;

public interface o
{
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);

	void getFeaturedAppResponse(FeaturedApp app);

	void getFeaturedAppResponseFailed(String error);

	void getDisplayAdResponse(Bitmap ad, String clickUrl);

	void getDisplayAdResponseFailed(String error);
}
