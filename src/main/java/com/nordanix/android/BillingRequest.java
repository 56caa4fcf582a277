/*
 * Sends one billing call to the bound remote billing service, or queues it until the service is
 * bound. sendRequest calls the subclass's callService only while GluGoogleIAP.billingService is
 * set. It keeps the returned id and registers the request in GluGoogleIAP.requestMap under that id
 * when the id is zero or more. sendOrQueue falls back to binding and adding the request to
 * GluGoogleIAP.pendingRequests. A RemoteException clears the shared service reference, so later
 * sends take the bind-and-queue path.
 */
package com.nordanix.android;

import android.os.Bundle;
import android.os.RemoteException;

import com.nordanix.googleiap.ResponseCode;

public abstract class BillingRequest {
   private final int startId;
   protected long requestId;

   public BillingRequest(int startId) {
      this.startId = startId;
   }

   public int getStartId() {
      return this.startId;
   }

   /**
    * Every bundle carries the method name, API version 1 and the package name read from
    * GameLet.instance, which must be non-null here.
    */
   protected Bundle makeRequestBundle(String method) {
      Bundle bundle = new Bundle();
      bundle.putString("BILLING_REQUEST", method);
      bundle.putInt("API_VERSION", 1);
      String packageName = GameLet.instance.packageName;
      bundle.putString("PACKAGE_NAME", packageName);
      return bundle;
   }

   protected void onServiceCrashed(RemoteException e) {
      GameDebug.logError("remote billing service crashed", e);
      GluGoogleIAP.billingService = null;
   }

   protected void onResult(ResponseCode responseCode) {}

   protected void logResponse(String method, Bundle response) {
      GameDebug.logWarning(method + " received " + ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE")));
   }

   protected abstract long callService() throws RemoteException;

   /**
    * Returns false only when the request was not sent and binding also failed; a queued request
    * counts as handled.
    */
   public boolean sendOrQueue() {
      boolean sent = this.sendRequest();
      boolean handled;
      if(sent) {
         handled = true;
      } else if(GluGoogleIAP.instance.bindToMarketService()) {
         GameDebug.logWarning("Adding pending request...");
         GluGoogleIAP.pendingRequests.add(this);
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }

   public boolean sendRequest() {
      String className = this.getClass().getSimpleName();
      GameDebug.logWarning(className);
      if(GluGoogleIAP.billingService != null) {
         try {
            long id = this.callService();
            this.requestId = id;
            GameDebug.logWarning("request id: " + this.requestId);
            // A negative id is not registered in the map, yet the call still reports success.
            if(this.requestId >= 0L) {
               GluGoogleIAP.requestMap.put(Long.valueOf(this.requestId), this);
            }

            return true;
         } catch (RemoteException e) {
            this.onServiceCrashed(e);
         }
      }

      return false;
   }
}
