/*
 * Bridges the game's purchase calls to the market billing service, acting both as the bound
 * service's client and as a KeyValueStore whose methods are put to other uses: clearAll
 * initialises, setName starts a purchase, isEnabled delivers stored purchases and setMode drives
 * the periodic work. All state is static and is reset by initStatics when IapManager creates its
 * instance; a system-created instance initialises nothing and onStart ignores its commands.
 * Requests wait in pendingRequests until setMode sends them; responses arrive through
 * handleCommand, set purchaseState under lock, and the next setMode turns that state or an expired
 * countdown into a finished, failed, cancelled or timed-out purchase.
 */
package com.nordanix.android;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.nordanix.googleiap.PurchaseNotifier;
import com.nordanix.googleiap.PurchaseRecord;
import com.nordanix.googleiap.PurchaseVerifier;
import com.nordanix.googleiap.ResponseCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

// In-app payments through the Google market billing service.
public class GluGoogleIAP extends Service implements ServiceConnection, KeyValueStore
{
	//object syncing
	static final Object lock = new Object();
	
	/**
	 * Set only by the IapManager constructor, and onStart handles commands only while it is
	 * non-null.
	 */
	public static GluGoogleIAP instance = null;
	static com.market.billing.aidl.MarketBillingService billingService;
	public GluGoogleIAP()
	{
		GameDebug.logWarning("ggiap instantiated by system. (don't initialize anything)");
	}
	
	public GluGoogleIAP(IapManager manager)
	{
		initStatics();
		GameDebug.logWarning("ggiap instantiated intentionally");
		
    	IapManager.store = this;
		instance = this;
		
		attachBaseContext(GameLet.instance);
	}
	
    /**
     * Requests that could not be sent yet, in order; runPendingRequests drains from the head.
     */
    static LinkedList pendingRequests;
    /**
     * Maps a request id to its request so onRequestResponse can find it; each entry is removed
     * once its response arrives.
     */
    static HashMap requestMap;
    private static Handler handler;
    private static BillingObserver purchaseObserver;
    static boolean initialized;
    static boolean billingSupported;
    private static int retryDelay;
    private static int purchaseCountdown;
    private static int transactionPollTimer;
    private static int pendingPollTimer;
    
    // marks a timer as stopped
    static final int TIMER_OFF = 16435934;
    /**
     * Timer values count down by setMode's elapsed argument; at 16 per call, a 60000 countdown
     * expires after 3750 calls.
     */
    static final int PURCHASE_TIMEOUT = 60000;
    static final int RETRY_TIMEOUT = 10000;
    static final int TRANSACTION_POLL_TIMEOUT = 60000;
    static final int PENDING_POLL_TIMEOUT = 60000;

    /**
     * 0 is idle or waiting; in setMode 1 finishes, 2 fails and 3 cancels the current purchase.
     */
    static int purchaseState;
    private static boolean restoreNeeded;
    private static boolean restoreInProgress;

    static String currentProductId;
    
    private static boolean initDone;
    
    /**
     * Persisted queues kept in giapa.dat and giapr.dat; purchaseQueue holds purchases not yet
     * given to the game, responseQueue responses awaiting removal.
     */
    private static PurchaseQueue purchaseQueue;
    private static PurchaseQueue responseQueue;
    static Thread purchaseThread;
	
	private	void runPendingRequests()
	{
		GameDebug.logWarning("runPendingRequests()");
		int maxStartId = -1;
		do
		{
			{
				BillingRequest request = (BillingRequest)pendingRequests.peek();
				if(request != null)
				{
					// A failed send leaves the request at the head so order is kept, rebinds to
					// the market service and leaves the rest for a later setMode.
					if(request.sendRequest())
					{
						pendingRequests.remove();
						if(maxStartId < request.getStartId())
						{
							maxStartId = request.getStartId();
						}
					}
					else
					{
						GameDebug.logWarning("short circuited out");
						bindToMarketService();
						break;
					}
				} 
				else
				{
					// The service is stopped only if at least one request went out. The highest
					// start id seen is passed to stopSelf.
					if(maxStartId >= 0)
					{
						GameDebug.logWarning("stopping service, startId: " + maxStartId);
						stopSelf(maxStartId);
					}
					GameDebug.logWarning("end runPendingRequests()");
					break;
				}
			}
		} while(true);
	}
	
	final boolean bindToMarketService()
	{
		// Binding goes through the activity context, so it cannot start before the activity
		// exists.
		if(GameLet.instance == null)
		{
			GameDebug.logWarning("bindToMarketBillingService() before activity instantiated.");
			return false;
		} 
		else
		{
			try
			{
				boolean flag;
				GameDebug.logWarning("binding to Market billing service");
				Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
				// A service intent must name its package, or bindService throws IllegalArgumentException.
				intent.setPackage("com.android.vending");
				if(intent == null)
				{
					GameDebug.logWarning("Could not create market billing service intent...");
					return false;
				}
				flag = bindService(intent, this, BIND_AUTO_CREATE);
				if(!flag)
				{
					GameDebug.logWarning("Could not bind to service.");
					return false;
				} 
				else
				{
					return true;
				}
			} catch(SecurityException securityexception)
			{
				// A SecurityException is logged and reported as a failed bind.
				GameDebug.logWarning("Security exception: " + securityexception);
			} 
			return false;
		}
	}
	
	private void onPurchaseStateChanged(int startId, String signedData, String signature)
	{
		GameDebug.logWarning("purchaseStateChanged(" + startId + ", " + signedData + ", " + signature + ")");
		
		// A null result from the verifier leaves the state unchanged and confirms nothing.
		ArrayList purchases = PurchaseVerifier.verifyPurchase(signedData, signature);
		
		if(purchases != null)
		{
	        ArrayList notifyList = new ArrayList();
	        PurchaseRecord order;
	        // The loop's update clause notifies each record after its body has collected that
	        // record's notification id.
	        for(Iterator iterator = purchases.iterator(); iterator.hasNext(); PurchaseNotifier.notifyPurchaseStateChange(this, order.state, order.productId, order.orderId, order.purchaseTime, order.payload))
	        {
	            order = (PurchaseRecord)iterator.next();
	            if(order.notificationId != null)
	            {
	                notifyList.add(order.notificationId);
	            }
	        }
	        
	        if(!notifyList.isEmpty())
	        {
	        	String notifyIds[] = (String[])notifyList.toArray(new String[notifyList.size()]);
	        	// Notifications are confirmed only when the purchase queue reports it can save, so
	        	// nothing is confirmed that could be lost.
	        	if(purchaseQueue.isSaveOk())
	        	{
	            	confirmNotifications(startId, notifyIds);
	        	}
	        }
		}
	}
	
	private void onRequestResponse(long requestId, ResponseCode responseCode)
	{
		GameDebug.logWarning("received response for request " + requestId + ": " + responseCode);
		// Responses for unknown ids, including -1 from a missing extra, are ignored.
		BillingRequest billingRequest = (BillingRequest)requestMap.get(requestId);
		if(billingRequest != null)
		{
			synchronized(lock)
			{
				// Only a non-OK purchase response changes purchaseState: user cancel becomes 3,
				// any other code 2, and setMode acts on it later.
				if((billingRequest instanceof PurchaseRequest) && (responseCode != ResponseCode.RESULT_OK))
				{
					if(responseCode == ResponseCode.RESULT_USER_CANCELED)
					{
						purchaseState = 3;
					} else
					{
						purchaseState = 2;
					}
				}
			}
			billingRequest.onResult(responseCode);
			// Removing the entry makes a repeated response for the same id a no-op.
			requestMap.remove(Long.valueOf(requestId));
		} 
    }
	
	private void handleCommand(Intent intent, int handle)
	{
		if(intent == null)
		{
			if(GameLet.instance != null)
			{
				GameDebug.logWarning("Why the hell are we getting null intents here? GAH...");
			}
			return;
		}
		
		String action = intent.getAction();
		
		GameDebug.logWarning("handleCommand() action: " + action);
		
		// Actions other than these four are ignored.
		if("com.nordanix.googleiap.CONFIRM_NOTIFICATION".equals(action))
		{
			String []notifyIds = intent.getStringArrayExtra("notification_id");
			confirmNotifications(handle, notifyIds);
		} 
		else if("com.nordanix.googleiap.GET_PURCHASE_INFORMATION".equals(action))
		{
			String notifyId = intent.getStringExtra("notification_id");
			requestPurchaseInfo(handle, notifyId);
		} 
		else if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			onPurchaseStateChanged(handle, signedData, signature);
		} 
		else if("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			long requestId = intent.getLongExtra("request_id", -1L);
			// A missing response code is read as RESULT_ERROR.
			int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
			onRequestResponse(requestId, ResponseCode.fromOrdinal(responseCodeIndex));
		}
	}
	
	void storeRequest(String query, long requestId)
	{
	    purchaseQueue.add(query, requestId);
	}
	
	boolean reportPurchase(String productId, boolean flag)
	{
	    // Sends native event 5 with 1 or 0 for the flag and the product's mapped name; true when
	    // native code returns non-zero.
	    return GluJNI.sendIapEvent(5, flag ? 1 : 0, (String)IapManager.productNames.get(productId)) != 0;
	}
	
	void storeResponse(String query, long requestId)
	{
	    responseQueue.add(query, requestId);
	    // the refund poll is otherwise armed only at init
	    pendingPollTimer = PENDING_POLL_TIMEOUT;
	}
	
	private boolean confirmNotifications(int startId, String[] notifyIds)
    {
        ConfirmNotificationsRequest request = new ConfirmNotificationsRequest(startId, notifyIds);
        return request.sendOrQueue();
    }
	
	final void requestPurchase(String productId)
    {
        String query;
        GameDebug.logWarning("Requesting purchase for " + productId);
        if(GameDebug.logSink.productOverride != null)
        {
            GameDebug.fail("No hack for you!");
            query = GameDebug.logSink.productOverride;
        } else
        {
            query = productId;
        }
        
        if(!startPurchaseRequest(query))
        {
            GameDebug.logWarning("Request purchase failed for some reason. (probably bad connection)");
            // State 2 makes the next setMode call fail the purchase and reset to idle.
            purchaseState = 2;
        }
    }
	
    final boolean cancelRequest(String productId)
    {
        // Event 6 with the mapped product name; true when native code returns non-zero.
        int result = GluJNI.sendIapEvent(6, 0, (String)IapManager.productNames.get(productId));
        return result != 0;
    }
	
    private boolean startPurchaseRequest(String query)
    {
        PurchaseRequest request = new PurchaseRequest(query);
        return request.sendOrQueue();
    }
	
	private void initStatics()
	{
		GameDebug.logWarning("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\ninitializing statics\n~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		billingService = null;
		pendingRequests = new LinkedList();
		requestMap = new HashMap();
		handler = new Handler();
		purchaseObserver = null;
		initialized = false;
		// Support is assumed until clearAll's check fails to send.
		billingSupported = true;
		retryDelay = TIMER_OFF;
		purchaseCountdown = TIMER_OFF;
		// The transaction poll starts armed and the pending poll off; clearAll and storeResponse
		// arm the latter.
		transactionPollTimer = TRANSACTION_POLL_TIMEOUT;
		pendingPollTimer = TIMER_OFF;
		
		purchaseState = 0;
		
		restoreNeeded = false;
		restoreInProgress = false;
		
		currentProductId = null;
		
		initDone = false;
		purchaseThread = null;
		
		purchaseQueue = new PurchaseQueue("giapa.dat");
		responseQueue = new PurchaseQueue("giapr.dat");
	}
	
	/**
	 * finishPurchase, abortPurchase, failPurchase and timeoutPurchase all return to idle. Setting
	 * the countdown to TIMER_OFF makes isPurchasePending false and stops setMode from checking the
	 * outcome again; clearing purchaseThread lets the next purchase start.
	 */
	private void finishPurchase()
	{
		// Unlike the other three exits, a finished purchase sends no native event here and instead
		// consumes the product from the purchase queue.
		purchaseQueue.consume(currentProductId);
		
		currentProductId = null;
		purchaseCountdown = TIMER_OFF;
		purchaseState = 0;
		purchaseThread = null;
	}
	
	private void abortPurchase()
	{
		GluJNI.sendIapEvent(PURCHASE_CANCELLED, 0, (String)IapManager.productNames.get(currentProductId));
		
		currentProductId = null;
		purchaseCountdown = TIMER_OFF;
		purchaseState = 0;
		purchaseThread = null;
	}
	
	final void failPurchase()
	{
		GluJNI.sendIapEvent(PURCHASE_FAILED, 0, (String)IapManager.productNames.get(currentProductId));
		
		currentProductId = null;
		purchaseCountdown = TIMER_OFF;
		purchaseState = 0;
		purchaseThread = null;
	}
	
	private void timeoutPurchase()
	{
		GluJNI.sendIapEvent(PURCHASE_TIMEOUT_EVENT, 0, (String)IapManager.productNames.get(currentProductId));
		currentProductId = null;
		purchaseCountdown = TIMER_OFF;
		purchaseState = 0;
		purchaseThread = null;
	}

	final boolean isPurchasePending()
	{
		return purchaseCountdown != TIMER_OFF;
	}
	

    private void managedRestoreTransactions()
    {
        // restoreInProgress stays true after a restore request is sent, so later setMode calls do
        // not request again.
        if(!restoreInProgress)
        {
            GameDebug.logWarning("managedCallRestoreTransactions() [FIXME: this is not complete]");
            restoreInProgress = true;
            SharedPreferences settings = GameLet.instance.getPreferences(0);
            boolean savedVar = settings.getBoolean("db_initialized", false);
            savedVar = settings.getBoolean("db_initialized", false);
            if(!savedVar)
            {
                // restoreNeeded records whether the restore request was sent or queued; if the
                // stored flag is already set, no request is made.
                restoreNeeded = requestRestore();
            } else
            {
                restoreNeeded = true;
                restoreInProgress = false;
            }
        }
    }
    
	@Override
	public final int getVersion()
	{
		return 1;
	}
	
	private boolean requestPurchaseInfo(int handle, String notificationId)
    {
        GetPurchaseInfoRequest request;
        boolean success;
        request = new GetPurchaseInfoRequest(handle, new String[] {
            notificationId
        });
        success = request.sendOrQueue();
        return success;

    }
	
	@Override
	public void setLevel(int version)
	{
	
	}
	
	@Override
	public final boolean isLocked()
	{
		return true;
	}

	@Override
	public void setSlot(int slotIndex)
	{
	}

	@Override
	public final boolean isStored(String name)
	{
		return true;
	}

	@Override
	public final boolean isEnabled()
	{
        boolean flag = false;
        do
        {
            // Hands every unhandled purchase to the game in order; giveFirst(true) failing is
            // treated as fatal, unlike the setMode poll, which just stops.
            if(!purchaseQueue.hasUnhandled())
            {
                break;
            }
            if(!purchaseQueue.giveFirst(true))
            {
                throw new RuntimeException("this MUST succeed. fix your native code.");
            }
            flag = true;
        } while(true);
        // One IAP_INITTED_EVENT is sent for the whole batch, and the return value tells setName
        // whether anything was delivered.
        if(flag)
        {
            GluJNI.iapCallbackEvent(IAP_INITTED_EVENT, 0, null);
        }
        return flag;
	}
	
    static final int PURCHASE_TIMEOUT_EVENT 	= 8;
    static final int PURCHASE_FAILED 	= 4;
    static final int PURCHASE_CANCELLED = 1;
    static final int IAP_INITTED_EVENT 	= 9;
	
	private boolean checkBillingSupported()
    {
        CheckBillingSupportedRequest request = new CheckBillingSupportedRequest();
        return request.sendOrQueue();
    }
	
	private boolean requestRestore()
    {
        RestoreTransactionsRequest request = new RestoreTransactionsRequest();
        return request.sendOrQueue();
    }
	
	@Override
	public String getStringValue(int key, String defaultValue)
	{
		return "~";
	}

	@Override
	public int readInt(String name)
	{
		String internalName = readString(name);
		GameDebug.logWarning("this getting called? hope not...");
		return 1;
	}
	

	@Override
	public boolean isDirty()
	{
		return true;
	}

	@Override
	public boolean isOpen()
	{
		return billingSupported;
	}

	@Override
	public String getIdentifier()
	{
		return IapManager.getCurrencySymbol("en", "US");
	}

	@Override
	public boolean hasKey(String name)
	{
		String internalName = readString(name);
		GameDebug.logWarning("or is this getting called? still hope not...");
		return true;
	}

	@Override
	public void setMode(int elapsed)
	{
        // Sending queued requests takes priority; a restore is tried only on calls where the queue
        // was empty.
        if(pendingRequests.peek() != null)
        {
			runPendingRequests();
		} else
        if(!restoreNeeded && billingSupported && initialized)
        {
            managedRestoreTransactions();
        }
		
		synchronized(lock)
		{
			if(purchaseCountdown != TIMER_OFF)
			{
				purchaseCountdown -= elapsed;
				
				// A result already recorded is acted on before the timeout, so a result and an
				// expired countdown arriving in the same call count as the result.
				if(purchaseState == 1)
				{
					GameDebug.logWarning("GIAP Success. " + currentProductId + " / " + FileUtils.nullToDefault((String)IapManager.productNames.get(currentProductId)));
					
					finishPurchase();
				}
				else
				if(purchaseState == 2)
				{
					GameDebug.logWarning("GIAP Failure. " + currentProductId + " / " + FileUtils.nullToDefault((String)IapManager.productNames.get(currentProductId)));
					
					failPurchase();
				}
				else
				if(purchaseState == 3)
				{
					GameDebug.logWarning("GIAP Cancelled. " + currentProductId + " / " + FileUtils.nullToDefault((String)IapManager.productNames.get(currentProductId)));
					
					abortPurchase();
				}
				else
				if(purchaseCountdown <= 0)
				{
					GameDebug.logWarning("Purchase timed out. Will need to apply items asynchronously later if applicable. " + currentProductId + " / " + FileUtils.nullToDefault((String)IapManager.productNames.get(currentProductId)));
					
					timeoutPurchase();
				}
			}
			
			if(transactionPollTimer != TIMER_OFF)
			{
				transactionPollTimer -= elapsed;

				if(transactionPollTimer <= 0)
				{
					boolean flag = false;
                    do
                    {
                        if(!purchaseQueue.hasUnhandled())
                        {
                            break;
                        }
                        // Stops at the first purchase that cannot be delivered and always rearms,
                        // so delivery is retried every poll period.
                        if(!purchaseQueue.giveFirst(false))
                        {
                            break;
                        }
                        flag = true;
                    } while(true);
                    transactionPollTimer = TRANSACTION_POLL_TIMEOUT;
                    if(flag)
                    {
                        GluJNI.iapCallbackEvent(IAP_INITTED_EVENT, 0, null);
                    }
				}
			}
			
			if(pendingPollTimer != TIMER_OFF)
			{
				pendingPollTimer -= elapsed;
				
				if(pendingPollTimer <= 0)
				{
                    do
                    {
                        if(!responseQueue.hasUnhandled())
                        {
                            break;
                        }
                        // Removes responses until the queue is empty or a removal fails; a failure
                        // rearms the timer and leaves the rest for the next period.
                        if(responseQueue.removeFirst())
                        {
                            continue;
                        }
                        pendingPollTimer = PENDING_POLL_TIMEOUT;
                        break;
                    } while(true);
				}
				
				// Still zero or less only when the queue emptied, so the poll switches off until
				// storeResponse arms it again.
				if(pendingPollTimer <= 0)
				{
					pendingPollTimer = TIMER_OFF;
				}
			}
		}
	}

	@Override
	public String readString(String key)
	{
		// Product ids are lowercased with the default locale and used as the internal key for the
		// product-name lookups.
		return key.toLowerCase();
	}

	@Override
	public void commit()
	{
		PurchaseNotifier.unregister(null);
		
		unbindMarketService();
	}

	@Override
	public void clearAll()
	{
		GameDebug.logWarning("init (google)");
		
		// Observer registration and poll arming happen only on the first call; the billing-support
		// check runs on every call.
		if(!initDone)
		{
			purchaseObserver = new BillingObserver(handler);
			PurchaseNotifier.register(purchaseObserver);
			
			if(purchaseQueue.hasUnhandled())
			{
				transactionPollTimer = TRANSACTION_POLL_TIMEOUT;
			}
			if(responseQueue.hasUnhandled())
			{
				pendingPollTimer = PENDING_POLL_TIMEOUT;
			}
		}
		
		if(!checkBillingSupported())
		{ 
			billingSupported = false;
			// retryDelay is set to RETRY_TIMEOUT when the support check cannot be sent.
			retryDelay = RETRY_TIMEOUT;
		}
		
		initDone = true;
	}

	@Override
	public void removeKey(String key)
	{
		String s = readString(key);
		setName(key);
	}

	@Override
	public void flush()
	{
		// unused
	}

	@Override
	public void close()
	{
		if(initDone)
		{
			PurchaseNotifier.unregister(purchaseObserver);
		}
	}

	@Override
	public void reload()
	{
		if(initDone)
		{
			PurchaseNotifier.register(purchaseObserver);			
		}
	}

	@Override
	public boolean isReady()
	{
		// Purchases are never reported ready below SDK version 4, whatever billingSupported says.
		return (GameLet.instance.sdkVersion < 4) ? false : billingSupported;
	}

	@Override
	public void setName(String productId)
	{
		String internalName = readString(productId);
		
		// A non-null purchaseThread means a purchase is running; it is cleared only by the four
		// purchase exits.
		if(purchaseThread == null)
		{
			if(billingSupported)
			{
				// A new purchase starts only when isEnabled delivered nothing, so stored purchases
				// reach the game first and this call is then dropped.
				if(!isEnabled())
				{
					currentProductId = internalName;
					
					// give up on the purchase if no result arrives in time
					purchaseCountdown = PURCHASE_TIMEOUT;
					purchaseState = 0;
					
					purchaseThread = new PurchaseThread(this);
					purchaseThread.start();
				}
			}
			else
			{
				// This failure event carries the id as given, not the lowercased form used
				// elsewhere.
				GluJNI.sendIapEvent(PURCHASE_FAILED, 0, productId);
			}
		}
		else
		{
			GameDebug.logWarning("Attempted to buy product while purchase in progress.");
		}
	}
	
	public void unbindMarketService()
	{
	      try
	      {
	    	  // unbindService throws IllegalArgumentException when this connection is not bound,
	    	  // which is ignored so the call can always be made.
	    	  unbindService(this);
	      }
	      catch (IllegalArgumentException ie)
	      {
	      }		  
	}
	
	// ......................................
	// Service
	// ......................................
	
	@Override
	public IBinder onBind(Intent intent)
	{
		GameDebug.logWarning("on service bind");
        // Returning null means no client can bind to this service; it only acts as a client of the
        // market service.
        return null;
	}
	
	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder)
	{
		GameDebug.logWarning("on service connected");
		// billingService stays null until the connection completes and is cleared again on
		// disconnect.
		billingService = com.market.billing.aidl.MarketBillingServiceStub.asInterface(iBinder);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName componentName)
	{
		GameDebug.logWarning("on service disconnected");
		billingService = null;
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		GameDebug.logWarning("ggi ~~ onstart");
		// Commands run only when the instance was created through IapManager and the activity
		// exists; otherwise they are dropped.
		if(instance != null && GameLet.instance != null)
		{
			handleCommand(intent, startId);
		}
		else
		if(GameLet.instance != null)
		{
			GameDebug.logWarning("Unauthorized GluGoogleIAP service creation blocked.");
		}
	}
}
