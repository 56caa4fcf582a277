/*
 * Runs a download for ResourceDownloader on a background thread and reports the outcome to the
 * current ResFileDownloadView. fetch returns an error message, or null on success, and run turns
 * that into the view's errorMessage, hasError and downloadComplete fields. When the game is idle
 * it also posts a success or failure notification. Last, it clears the owner's worker reference.
 */
package com.nordanix.android;

import com.nordanix.android.spacebros.R;

class DownloadCompletionThread extends Thread
{
	final ResourceDownloader owner;
	
	DownloadCompletionThread(ResourceDownloader downloader)
	{
		super();
		owner = downloader;
	}
	
	
	/** Fetches the special files; VerifyThread fetches and checks the main file instead. */
	String fetch(ResFileDownloadView parent) throws Exception
	{
		return owner.downloadFile((byte) 1, null, null);
	}
	
	
	@Override
	public void run()
	{
		ResFileDownloadView parent = ResFileDownloadView.current;
		
		if (parent != null)
		{
			try
			{
				// A thrown exception is replaced by the generic download-failed string, so the
				// view still gets a message.
				parent.errorMessage = fetch(parent);
			}
			catch (Exception e)
			{
				parent.errorMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_GENERIC);
			}
			
			// A null message from fetch means success.
			parent.hasError = (parent.errorMessage != null);
			parent.downloadComplete = true;
			
			if (FileUtils.isGameIdle())
			{
				if (parent.hasError)
				{
					GameDebug.logWarning("===============================================================\n"
										+"= !!!!!!!!!!!!!!!!!!!!! DOWNLOAD FAILED !!!!!!!!!!!!!!!!!!!!! =\n"
										+"===============================================================");
					FileUtils.sendNotification(FileUtils.getString(R.string.IDS_NOTIFICATION_DOWNLOAD_FAILURE_SHORT),
												FileUtils.getString(R.string.IDS_NOTIFICATION_DOWNLOAD_FAILURE_TICKER),
												1);
				}
				else
				{
					GameDebug.logWarning("***************************************************************\n"
										+"********************** DOWNLOAD IS DONE ***********************\n"
										+"***************************************************************");
					FileUtils.sendNotification(FileUtils.getString(R.string.IDS_NOTIFICATION_DOWNLOAD_SUCCESS_SHORT),
												FileUtils.getString(R.string.IDS_NOTIFICATION_DOWNLOAD_SUCCESS_TICKER),
												1);
				}
			}
			
			// The worker is cleared only when a view existed; with no current view the thread does
			// nothing at all.
			owner.worker = null;
		}
	}
}
