// Stand-in for the AIDL Stub of the Android Market in-app billing service interface. A service
// extends it; asInterface gives the service's own interface when the binder is in this process.
// There is no cross-process proxy: a binder from another process gives null.
package com.market.billing.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class MarketBillingServiceStub extends Binder implements MarketBillingService
{
	public static final String DESCRIPTOR = "com.market.billing.aidl.MarketBillingService";


	public MarketBillingServiceStub()
	{
		attachInterface(this, DESCRIPTOR);
	}

	public static MarketBillingService asInterface(IBinder binder)
	{
		if (binder == null)
		{
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		return (local instanceof MarketBillingService) ? (MarketBillingService) local : null;
	}

	public IBinder asBinder()
	{
		return this;
	}
}
