// Stand-in for the Android Market in-app billing service interface (AIDL): the interface only;
// the service itself is a host stand-in of the tests.
package com.market.billing.aidl;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MarketBillingService extends IInterface
{
	Bundle sendBillingRequest(Bundle request) throws RemoteException;
}
