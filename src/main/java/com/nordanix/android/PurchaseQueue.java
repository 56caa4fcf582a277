/*
 * Keeps an ordered list of purchase requests in a file under the etc directory, loaded once on
 * first use and rewritten in full after every change. Requests are never removed, only marked
 * done; the first unhandled request is the oldest one still not done. giveFirst and removeFirst
 * ask the IAP object to deliver or cancel that request and mark it done only when the call reports
 * success, while consume marks a request by name and sends an IAP event.
 */
package com.nordanix.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

class PurchaseQueue
{
	private String fileName = null;
	private Vector items = new Vector();
	private boolean loaded = false;
	private boolean saveFailed = false;
	
	public PurchaseQueue(final String fileName)
	{
		this.fileName = fileName;
	}
	
	
	/**
	 * Returns the first request with this name that is not yet done, or null after logging when
	 * none matches.
	 */
	private PendingRequest findItem(final String name)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (((PendingRequest)items.elementAt(i)).name.equals(name) && !((PendingRequest)items.elementAt(i)).done)
			{
				return (PendingRequest)items.elementAt(i);
			} // if
		} // for
			
		GameDebug.logWarning("No remaining of specific requested item. Crashing now.");
		return null;
	} // findItem
	
	
	private PendingRequest firstUnhandled()
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (!((PendingRequest)items.elementAt(i)).done)
			{
				return (PendingRequest)items.elementAt(i);
			} // if
		} // for
			
		GameDebug.logWarning("No top item. Crashing now.");
		return null;
	} // firstUnhandled
	
	
	/**
	 * Callers check hasUnhandled first, since firstUnhandled returns null on an empty or fully
	 * handled list.
	 */
	private void markFirstDone()
	{
		firstUnhandled().done = true;
		save();
	} // markFirstDone
	
	
	private void load()
	{
		if (!loaded)
		{
			// Set before reading, so a failed load is not retried and any records read before the
			// failure stay in the list.
			loaded = true;
			
			GameDebug.logWarning("Loading " + fileName);
			
			try
			{
				final File file = new File(FileUtils.getEtcDir() + fileName);
		
				if (file.exists())
				{
					final FileInputStream fis = FileUtils.openSkippingHeader(file);
					
					boolean loadedContent = false;
					
					// Reads whole records until the stream is empty: name, timestamp, done flag,
					// then bytes filling the request's buffer, in the order save writes them.
					while (fis.available() > 0)
					{
						PendingRequest item = new PendingRequest(this);
						
						item.name = FileUtils.readUtf16String(fis);
						item.timestamp = FileUtils.readLong(fis);
						item.done = FileUtils.readBoolean(fis);
						FileUtils.readFully(fis, item.buffer);
						items.addElement(item);
						GameDebug.logWarning("Loading " + item.name + " " + item.timestamp + " " + item.done);
						loadedContent = true;
					} // while
					
					fis.close();
									
					// The checksum is checked only after records were read; on mismatch the file
					// is deleted and every loaded request dropped.
					if (loadedContent)
					{
						if (!FileUtils.verifyFileChecksum(file))
						{
							GameDebug.logWarning("File " + fileName + " integrity failed.");
							file.delete();
							items.removeAllElements();
						} // if	
					} // if
				
				} // if
			} // try
			catch (final Exception exception)
			{
				GameDebug.logError("Exception loading file " + fileName + ". Come on, you can be cleaner than that.", exception);
			} // catch
		
		} // if
	} // load
	
	private void save()
	{
		GameDebug.logWarning("Saving " + fileName);
		
		try
		{
			final File file = new File(FileUtils.getEtcDir() + fileName);
		
			// Records go to a temp file first, and FileUtils.saveTempFile then stores it under the
			// queue's file name.
			final File tmpfile = FileUtils.getTempFile();
		
			final FileOutputStream fos = new FileOutputStream(tmpfile, false);
		
			for (int i = 0; i < items.size(); i++)
			{
				FileUtils.writeString(fos, ((PendingRequest)items.elementAt(i)).name);
				FileUtils.writeLong(fos, ((PendingRequest)items.elementAt(i)).timestamp);
				FileUtils.writeBoolean(fos, ((PendingRequest)items.elementAt(i)).done);
				FileUtils.writeBytes(fos, ((PendingRequest)items.elementAt(i)).buffer);
				GameDebug.logWarning("Saving " + ((PendingRequest)items.elementAt(i)).name + " " + ((PendingRequest)items.elementAt(i)).timestamp + " " + ((PendingRequest)items.elementAt(i)).done);
			} // for

			fos.close();
		
			// An exception or a failed move sets saveFailed, which isSaveOk reports until a later
			// save succeeds.
			saveFailed = !FileUtils.saveTempFile(file);
		} // try
		catch (final Exception exception)
		{
			GameDebug.logError("Exception saving file " + fileName + ". Come on, you can be cleaner than that.", exception);
			saveFailed = true;
		} // catch
	
	} // save
	
	
	public void add(final String name, final long transactionTimestamp)
	{
		// Loads first so the duplicate check sees saved requests; a timestamp already present,
		// even on a done request, is ignored.
		load();
		
		for (int i = 0; i < items.size(); i++)
		{
			if (((PendingRequest)items.elementAt(i)).timestamp == transactionTimestamp)
			{
				return;
			}
		}
		
		PendingRequest request = new PendingRequest(this);
		request.name = name;
		request.timestamp = transactionTimestamp;
		request.done = false;
		
		items.addElement(request);
		save();
	} // add
	
	
	public boolean isSaveOk()
	{
		return !saveFailed;
	}
	
	
	public boolean consume(final String name)
	{
		if (!hasUnhandled())
		{
			GameDebug.logWarning("No items unhandled...bad call...");
			return false;
		} // if
		
	
		// Marks by name, not by position, so it may complete a request other than the first
		// unhandled one.
		PendingRequest request = findItem(name);
		GluJNI.sendIapEvent(2, 0, (String)IapManager.productNames.get(request.name));
		request.done = true;
		save();
		return true;
	} // consume
	
	
	public boolean giveFirst(final boolean errorOk)
	{
		if (!hasUnhandled())
		{
			GameDebug.logWarning("No items to give...yeah wtf? o.o");
			return false;
		} // if
			
		// If reportPurchase returns false the request stays pending, so a later call retries the
		// same one.
		if (GluGoogleIAP.instance.reportPurchase(firstUnhandled().name, errorOk))
		{
			markFirstDone();
			return true;
		} // if
		
		return false;
	} // giveFirst

	
	public boolean hasUnhandled()
	{
		load();
		boolean hasItems = false;
		
		for (int i = 0; i < items.size(); i++)
		{
			// True if any request is not done; an empty list gives false.
			hasItems = !((PendingRequest)items.elementAt(i)).done || hasItems;
		} // for
		
		return hasItems;
	} // hasUnhandled
	
	
	public boolean removeFirst()
	{
		if (!hasUnhandled())
		{
			GameDebug.logWarning("No items to remove...fix your code.");
			return false;
		} // if
		
		if (GluGoogleIAP.instance.cancelRequest(firstUnhandled().name))
		{
			markFirstDone();
			return true;
		} // if
		
		return false;
	} // removeFirst
} // class PurchaseQueue
