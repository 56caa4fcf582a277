package com.nordanix.android;

/**
 * Base of the IAP stores whose payment service is not part of this build (BOKU:
 * DefaultResultHandler, PayPal: ActivityHost). As a store it offers nothing: IAP is reported as
 * unsupported, no item can be bought, and a buy is answered with "purchase failed" at once.
 */
public class ActivityResultHandler implements KeyValueStore
{
	/**
	 * Event code sent through GluJNI.sendIapEvent when a buy is answered as failed.
	 */
	static final int PURCHASE_FAILED = 4;

	public ActivityResultHandler()
	{
	}

	@Override
	public void flush()
	{
	}

	@Override
	public boolean isReady()
	{
		// Not ready and not open, so IAP is reported as unsupported for this store.
		return false;
	}

	@Override
	public boolean isOpen()
	{
		return false;
	}

	@Override
	public void setName(String name)
	{
		// A buy ends here: the game gets PURCHASE_FAILED for the item at once, with 0 as the
		// second value.
		GluJNI.sendIapEvent(PURCHASE_FAILED, 0, name);
	}

	@Override
	public void setSlot(int slot)
	{
	}

	@Override
	public void setLevel(int level)
	{
	}

	@Override
	public void setMode(int mode)
	{
	}

	@Override
	public boolean isLocked()
	{
		return false;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public void commit()
	{
	}

	// No store bit, so IapManager.checkItemPurchasable refuses every item.
	@Override
	public int getVersion()
	{
		return 0;
	}

	@Override
	public boolean isDirty()
	{
		return false;
	}

	@Override
	public void clearAll()
	{
	}

	@Override
	public String getIdentifier()
	{
		return IapManager.getCurrencySymbol("en", "US");
	}

	@Override
	public void removeKey(String key)
	{
	}

	@Override
	public boolean isStored(String key)
	{
		return false;
	}

	@Override
	public int readInt(String key)
	{
		return 0;
	}

	@Override
	public String readString(String key)
	{
		// A null key throws here.
		return key.toLowerCase();
	}

	@Override
	public String getStringValue(int id, String key)
	{
		return "~";
	}

	@Override
	public void reload()
	{
	}

	@Override
	public boolean hasKey(String key)
	{
		return false;
	}

	@Override
	public void close()
	{
	}
}
