/*
 * Turns in-app billing callbacks into the shared static state on GluGoogleIAP that other code
 * reads to learn outcomes. Request responses set purchaseState to 3 when the user cancels and to 2
 * on any other failure. A successful restore marks a flag in the activity's preferences. Purchase
 * state changes either settle the purchase that is currently pending or are passed to IapManager
 * as asynchronous results. The support check records its answer together with an initialized flag.
 */
package com.nordanix.android;

import android.content.SharedPreferences;
import android.os.Handler;

import com.nordanix.googleiap.PurchaseObserver;
import com.nordanix.googleiap.PurchaseState;
import com.nordanix.googleiap.ResponseCode;

class BillingObserver extends PurchaseObserver {

    public BillingObserver(Handler handler) {
        super(GameLet.instance, handler);
    }

    /**
     * Called when an in-app purchase request was responded to.
     */
    @Override
    public void onPurchaseResult(PurchaseRequest request, ResponseCode errorCode) {
        GameDebug.logWarning(request.itemId + ": " + errorCode);
        // RESULT_OK sets no state here, because the real outcome arrives later through
        // onPurchaseStateChanged.
        if (errorCode == ResponseCode.RESULT_OK) {
            GameDebug.logWarning("Purchase successfully sent to server.");
        } 
        else if (errorCode == ResponseCode.RESULT_USER_CANCELED) {
            GameDebug.logWarning("User cancelled.");
            GluGoogleIAP.purchaseState = 3;
        } 
        else {
            GameDebug.logWarning("Purchase failed.");
            GluGoogleIAP.purchaseState = 2;
        }
    }

    /**
     * Called when a restore transactions request was responded to.
     */
    @Override
    public void onRestoreResult(RestoreTransactionsRequest request, ResponseCode errorCode) {
        GameDebug.logWarning("completed RestoreTransactions request = " + errorCode);
        if (errorCode == ResponseCode.RESULT_OK) {
            // Mode 0 is private activity preferences. The flag is written only after a restore
            // succeeds, and commit writes it synchronously.
            SharedPreferences.Editor edit = GameLet.instance.getPreferences(0).edit();
            edit.putBoolean("db_initialized", true);
            edit.commit();
        }
    }

    @Override
    public void onPurchaseStateChanged(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
            String developerPayload) {
        GameDebug.logWarning("onPurchaseStateChange() itemId: " + itemId + " state=" + purchaseState + " quantity="
                + quantity + " developerPayload=" + FileUtils.nullToDefault(developerPayload));
        // All of the pending-product checks and state writes below run under GluGoogleIAP.lock, so
        // they do not interleave with other code that synchronizes on the same object.
        synchronized (GluGoogleIAP.lock) {
            // when flagged, the static test product ids are treated as the pending product
            if (GameDebug.logSink.tamperFlag != null) {
                GameDebug.fail("Still no hack for you!");
                if (itemId.equals("android.test.purchased")) {
                    itemId = GluGoogleIAP.currentProductId;
                } else if (itemId.equals("android.test.canceled")) {
                    itemId = GluGoogleIAP.currentProductId;
                } else if (itemId.equals("android.test.refunded")) {
                    itemId = GluGoogleIAP.currentProductId;
                } else if (itemId.equals("android.test.item_unavailable")) {
                    itemId = GluGoogleIAP.currentProductId;
                }
            }
            if (purchaseState == PurchaseState.PURCHASED) {
                boolean tip = GluGoogleIAP.instance.isPurchasePending();
                GameDebug.logWarning("transactionInProgress()=" + tip + "    itemId=" + itemId
                        + "    m_savedProductId=" + GluGoogleIAP.currentProductId);
                // A PURCHASED update completes the pending purchase, with state 1, only while a
                // purchase is pending and the item equals currentProductId. Any other purchased
                // item is reported to IapManager as an asynchronous success.
                if (GluGoogleIAP.instance.isPurchasePending() && itemId.equals(GluGoogleIAP.currentProductId)) {
                    GluGoogleIAP.purchaseState = 1;
                } else {
                    IapManager.notifyAsyncPurchaseSuccess();
                }
                // Every purchased item is stored with its purchase time, whether or not it matched
                // the pending one. Refunds go through storeResponse instead.
                GluGoogleIAP.instance.storeRequest(itemId, purchaseTime);
            } else if (purchaseState == PurchaseState.REFUNDED) {
                GluGoogleIAP.instance.storeResponse(itemId, purchaseTime);
            } else if (purchaseState == PurchaseState.CANCELED) {
                GameDebug.logWarning("Purchase failed to be processed.");
                // This uses the same matching rule as a purchase. A matching cancel sets state 2,
                // the same code used for failed request responses.
                if (GluGoogleIAP.instance.isPurchasePending() && itemId.equals(GluGoogleIAP.currentProductId)) {
                    GluGoogleIAP.purchaseState = 2;
                } else {
                    IapManager.notifyAsyncPurchaseFailure();
                }
            }
        }
    }

    /**
     * Called with whether in-app billing is supported.
     */
    @Override
    public void onBillingSupported(boolean supported) {
        GameDebug.logWarning("supported: " + supported);
        // initialized tells waiting code that the check finished, and billingSupported carries its
        // answer.
        GluGoogleIAP.billingSupported = supported;
        GluGoogleIAP.initialized = true;
    }
}
