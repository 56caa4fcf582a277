/*
 * Connects native IAP event codes to one static KeyValueStore backend and keeps that backend's
 * lifecycle. initIap resets the state, picks a backend from the BuildSettings flags and registers
 * every coin pack product. onIapEvent and getIapValue then forward calls to that store, and
 * pauseIap, resumeIap and shutdownIap close, reload and commit it. While store is null, every
 * event except code 1 returns 0, and getIapValue returns "@". Backend choice can be narrowed
 * beforehand with disableVariantsExcept.
 */
package com.nordanix.android;

import com.nordanix.android.spacebros.R;

import java.util.Enumeration;
import java.util.Hashtable;

public class IapManager {
   public static KeyValueStore store = null;
   /**
    * Reset to -1 by initIap and shutdownIap. Event 5 returns its current value.
    */
   public static int lastTransactionState = -1;
   /**
    * Maps each store product id to the coinPackPrices key it was read from.
    */
   public static Hashtable productNames = new Hashtable();
   private static Thread workerThread = null;
   private static String gameKey = "game";
   private static String marketKey = "market";
   private static String productsKey = "products";
   private static String productKey = "product";
   private static String priceKey = "price_us";
   private static String nameKey = "name";

   /**
    * Codes 6 and 17 are not logged. Code 1 is answered even with no store. Any other code returns
    * 0 while store is null. Unknown codes also return 0. For code 17 the result of isEnabled is
    * discarded, so that code returns 0 as well.
    */
   public static int onIapEvent(int eventCode, int numericParam, byte[] stringParam) {
      if(eventCode != 6 && eventCode != 17) {
         GameDebug.logWarning("Entering callback GluJNI.iapEvent(" + getEventName(eventCode) + ", " + numericParam + ", " + (stringParam == null?"null":"not null") + ")");
      }

      String paramString = null;
      if(stringParam != null) {
         // Decoded with the platform default charset and trimmed, so surrounding whitespace from
         // the native buffer is removed before use as a key or name.
         paramString = (new String(stringParam)).trim();
      }

      int result = 0;
      if(eventCode == 1) {
         result = isIapSupported()?1:0;
      } else if(store == null) {
         result = 0;
      } else if(eventCode == 2) {
         store.setName(paramString);
      } else if(eventCode == 3) {
         store.flush();
      } else if(eventCode == 4) {
         store.clearAll();
      } else if(eventCode == 5) {
         result = getTransactionState();
      } else if(eventCode == 6) {
         store.setMode(numericParam);
      } else if(eventCode == 7) {
         result = store.readInt(paramString);
      } else if(eventCode == 8) {
         result = store.hasKey(paramString)?1:0;
      } else if(eventCode == 9) {
         result = isPayPalActive()?1:0;
      } else if(eventCode == 10) {
         store.setLevel(numericParam);
      } else if(eventCode == 11) {
         store.setSlot(numericParam);
      } else if(eventCode == 12) {
         result = store.isDirty()?1:0;
      } else if(eventCode == 13) {
         store.removeKey(paramString);
      } else if(eventCode == 14) {
         result = isItemSupported(paramString)?1:0;
      } else if(eventCode == 15) {
         result = isIapReady()?1:0;
      } else if(eventCode == 16) {
         result = isIapConnected()?1:0;
      } else if(eventCode == 17) {
         store.isEnabled();
      }

      return result;
   }

   /**
    * Indices 0 to 6 are mapped. Any other index logs a serious message and returns null.
    */
   public static final String getVariantName(int variantIndex) {
      String name = null;
      switch(variantIndex) {
      case 0:
         name = "test";
         break;
      case 1:
         name = "google";
         break;
      case 2:
         name = "paypal";
         break;
      case 3:
         name = "boku";
         break;
      case 4:
         name = "bango";
         break;
      case 5:
         name = "vodafone";
         break;
      case 6:
         name = "verizon";
      }

      if(name == null) {
         GameDebug.logSerious("Failed to get variant: " + variantIndex);
      }

      return name;
   }

   public static final String getCurrencySymbol(String language, String country) {
      return "$";
   }

   /**
    * Clears every payment flag except the one whose variant name matches. Flags are only ever set
    * false here. A null name changes nothing. The name "test", or any unknown name, clears all six
    * flags.
    */
   public static void disableVariantsExcept(String variantName) {
      if(variantName != null) {
         if(!variantName.equals(getVariantName(1))) {
            BuildSettings.marketEnabled = false;
         }

         if(!variantName.equals(getVariantName(2))) {
            BuildSettings.paypalEnabled = false;
         }

         if(!variantName.equals(getVariantName(3))) {
            BuildSettings.bokuEnabled = false;
         }

         if(!variantName.equals(getVariantName(4))) {
            BuildSettings.bangoEnabled = false;
         }

         if(!variantName.equals(getVariantName(5))) {
            BuildSettings.vodafoneIapEnabled = false;
         }

         if(!variantName.equals(getVariantName(6))) {
            BuildSettings.verizonIapEnabled = false;
         }

      }
   }

   public static boolean isIapSupported() {
      return store == null?false:store.isReady();
   }

   /**
    * The Long price is used as a bit mask against the store version. For example, version 6 with
    * price 4 gives 6 & 4 = 4, which passes to the isStored check, while price 1 gives 0 and
    * returns false. Items missing from coinPackPrices, or a null store, return false.
    */
   public static boolean checkItemPurchasable(KeyValueStore iapStore, String itemId) {
      if(itemId == null) {
         return false;
      } else {
         Long price = (Long)StoreConfig.coinPackPrices.get(itemId);
         if(price != null && iapStore != null) {
            boolean canPurchase = (iapStore.getVersion() & price.longValue()) != 0L;
            if(canPurchase) {
               canPurchase = iapStore.isStored(itemId);
            }

            return canPurchase;
         } else {
            return false;
         }
      }
   }

   /**
    * Event 105 returns the store identifier directly. Other events map the raw key, decoded
    * without trimming, to a product id through readString, then ask the store for that event's
    * string.
    */
   public static char[] getIapValue(int event, byte[] rawKey) {
      String iapValue = null;
      if(store == null) {
         GameDebug.logWarning("Warning: Called iapGetter() when IAP null");
         iapValue = "@";
      } else if(event == 105) {
         iapValue = store.getIdentifier();
      } else {
         String productId = store.readString(new String(rawKey));
         iapValue = store.getStringValue(event, productId);
      }

      return iapValue.toCharArray();
   }

   /**
    * The default label sits among the cases, but switch matching does not depend on order, so
    * codes 101 to 105 still get their own labels.
    */
   public static String getEventName(int eventCode) {
      switch(eventCode) {
      case 1:
         return "IAP_EVENT_IS_IAP_SUPPORTED";
      case 2:
         return "IAP_EVENT_BUY_PRODUCT";
      case 3:
         return "IAP_EVENT_RESTORE_UNCLAIMED_ITEMS";
      case 4:
         return "IAP_EVENT_INIT";
      case 5:
         return "IAP_EVENT_GET_TRANSACTION_STATE";
      case 6:
         return "IAP_EVENT_TICK";
      case 7:
         return "IAP_EVENT_GET_PRODUCT_TYPE";
      case 8:
         return "IAP_EVENT_IS_PRODUCT_VALID";
      case 9:
         return "IAP_EVENT_DOES_IAP_HAVE_BUTTON";
      case 10:
         return "IAP_EVENT_SET_BUTTON_CENTER_XY";
      case 11:
         return "IAP_EVENT_SET_BUTTON_VISIBLE";
      case 12:
         return "IAP_EVENT_IS_IAP_CONNECTED";
      case 13:
         return "IAP_EVENT_QUERY_SINGLE_PRODUCT";
      case 14:
         return "IAP_EVENT_IS_ITEM_SUPPORTED";
      default:
         return "UNKNOWN (" + eventCode + ")";
      case 101:
         return "IAP_EVENT_REQUEST_ITEM_REAL_PRODUCT_ID";
      case 102:
         return "IAP_EVENT_REQUEST_ITEM_PRODUCT_NAME";
      case 103:
         return "IAP_EVENT_REQUEST_ITEM_PRODUCT_DESCRIPTION";
      case 104:
         return "IAP_EVENT_REQUEST_ITEM_PRODUCT_PRICE";
      case 105:
         return "IAP_EVENT_REQUEST_ITEM_CURRENCY_SYMBOL";
      }
   }

   /**
    * Needs a non-null store. A product id read twice replaces the earlier name in productNames.
    */
   public static void registerProduct(String name) {
      String productId = store.readString(name);
      productNames.put(productId, name);
      GameDebug.logWarning("added... " + productId + " / " + (String)productNames.get(productId) + " ...to hash");
   }

   public static boolean isIapReady() {
      return store == null?false:store.isLocked();
   }

   /**
    * The property Glu-No-IAP set to "true" leaves store null. Backends are tried in a fixed
    * priority order. Google needs sdkVersion 4 or higher. The bango, verizon and vodafone branches
    * only log and leave store null, so an enabled PayPal flag is not reached while any of them is
    * set.
    */
   public static void initIap() {
      store = null;
      lastTransactionState = -1;
      String disableIap = (String)GameLet.instance.properties.get("Glu-No-IAP");
      if(disableIap == null || !disableIap.equals("true")) {
         if(BuildSettings.marketEnabled && GameLet.instance.sdkVersion >= 4) {
            GameDebug.logWarning("payment: Google");
            store = new GluGoogleIAP(null);
         } else if(BuildSettings.bokuEnabled) {
            GameDebug.logWarning("payment: BOKU");
            store = new DefaultResultHandler();
         } else if(BuildSettings.bangoEnabled) {
            GameDebug.logWarning("payment: Bongo [TODO]");
         } else if(BuildSettings.verizonIapEnabled) {
            GameDebug.logWarning("payment: Verizon IAP [TODO]");
         } else if(BuildSettings.vodafoneIapEnabled) {
            GameDebug.logWarning("payment: Verizon IAP [TODO]");
         } else if(BuildSettings.paypalEnabled) {
            GameDebug.logWarning("payment: PayPal");
            store = new ActivityHost();
         } else {
            GameDebug.logWarning("payment not supported");
         }

         // Products are registered only once a backend exists, because registerProduct reads from
         // the store.
         if(store != null) {
            Enumeration keys = StoreConfig.coinPackPrices.keys();

            while(keys.hasMoreElements()) {
               registerProduct((String)keys.nextElement());
            }
         }

      }
   }

   public static boolean isItemSupported(String itemId) {
      return checkItemPurchasable(store, itemId);
   }

   /**
    * The store is committed before the reference is dropped. The Google IAP singleton and the
    * worker thread reference are cleared too, so the next initIap starts fresh.
    */
   public static void shutdownIap() {
      lastTransactionState = -1;
      if(store != null) {
         store.commit();
      }

      store = null;
      GluGoogleIAP.instance = null;
      workerThread = null;
   }

   public static void pauseIap() {
      if(store != null) {
         store.close();
      }

   }

   public static void resumeIap() {
      if(store != null) {
         store.reload();
      }

   }

   public static boolean isIapConnected() {
      return store != null?store.isOpen():false;
   }

   /**
    * The instanceof test is already false for null.
    */
   public static boolean isPayPalActive() {
      return store != null && store instanceof ActivityHost;
   }

   public static int getTransactionState() {
      return lastTransactionState;
   }

   public static void notifyAsyncPurchaseSuccess() {
      // Shows the localized success text through AlertView, with the same 10000 argument as the
      // failure notice.
      AlertView.enqueue(FileUtils.getString(R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_SUCCESS), 10000);
   }

   public static void notifyAsyncPurchaseFailure() {
      AlertView.enqueue(FileUtils.getString(R.string.IDS_IAP_NOTIFY_ASYNC_PURCHASE_FAILURE), 10000);
   }
}
