package com.nordanix.stub;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.market.billing.aidl.MarketBillingServiceStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the market's in-app billing service (bound by GluGoogleIAP through
 * "com.android.vending.billing.MarketBillingService.BIND"); it is not rebuilt. Whoever starts the
 * app hands it to Robolectric:
 *   shadowOf(app).setComponentNameAndServiceForBindService(BillingServiceStandIn.COMPONENT, new BillingServiceStandIn(app));
 * It answers unpaid: billing is supported; a purchase gets a buy page on which nothing is ever
 * paid (a test playing the user answers it with deliverResponseCode and the page's REQUEST_ID),
 * and no response or purchase notification follows by itself; restore, confirm and
 * purchase-information requests are answered OK with nothing to restore. It holds no signing key:
 * purchase data comes only from a test's own call to deliverPurchaseStateChanged, and the app
 * verifies it as it would the market's.
 */
public class BillingServiceStandIn extends MarketBillingServiceStub
{
	public static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService");
	static final int RESULT_OK = 0;

	/** Every request received, in order, for tests to read. */
	public static final List<Bundle> requests = new ArrayList<Bundle>();
	private static long nextRequestId = 1;

	private final Context context;

	public BillingServiceStandIn(Context context)
	{
		this.context = context;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request)
	{
		requests.add(request);
		String method = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		// Always OK here, whatever is asked; the market can answer with an error code.
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(method))
		{
			return response;
		}
		long requestId = nextRequestId++;
		response.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(method))
		{
			// The buy page: nothing in this host answers it, so the purchase stays unpaid.
			Intent buyPage = new Intent("com.nordanix.stub.BUY_PAGE").putExtra("ITEM_ID", request.getString("ITEM_ID")).putExtra("REQUEST_ID", requestId);
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
		}
		else
		{
			deliverResponseCode(context, requestId, RESULT_OK);
		}
		return response;
	}

	/** The market's RESPONSE_CODE broadcast for a request (e.g. 1, user canceled, for a purchase). */
	public static void deliverResponseCode(Context context, long requestId, int responseCode)
	{
		Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(context.getPackageName());
		intent.putExtra("request_id", requestId);
		intent.putExtra("response_code", responseCode);
		context.sendBroadcast(intent);
	}

	/** Only a test calls this: the market's IN_APP_NOTIFY broadcast, telling of a notification. */
	public static void deliverInAppNotify(Context context, String notificationId)
	{
		context.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").setPackage(context.getPackageName()).putExtra("notification_id", notificationId));
	}

	/** Only a test calls this: the market's PURCHASE_STATE_CHANGED broadcast with the given data. */
	public static void deliverPurchaseStateChanged(Context context, String signedData, String signature)
	{
		Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(context.getPackageName());
		intent.putExtra("inapp_signed_data", signedData);
		intent.putExtra("inapp_signature", signature);
		context.sendBroadcast(intent);
	}
}
