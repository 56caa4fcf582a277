package com.nordanix.android;

import com.nordanix.android.spacebros.R;

import java.io.File;

/**
 * Main data file worker (the twin of DownloadCompletionThread, which fetches the special files):
 * downloads the file to the view's downloadPath, then verifies its size and checksum, and reports
 * the result into the current download view.
 */
class VerifyThread extends Thread
{
	final ResourceDownloader owner;
	
	VerifyThread(ResourceDownloader o)
	{
		super();
		owner = o;
	}
	
	
	@Override
	public void run()
	{
		ResFileDownloadView parent = ResFileDownloadView.current;
		
		if (parent != null)
		{
			try
			{
				parent.errorMessage = owner.downloadFile((byte) 0, null, null);
				
				// A complete file must also pass the size and checksum check.
				if (parent.errorMessage == null)
				{
					parent.errorMessage = FileUtils.performChecksum2(new File(parent.downloadPath));
				}
			}
			catch (Exception e)
			{
				parent.errorMessage = FileUtils.getString2(R.string.IDS_DOWNLOAD_FAILED_GENERIC);
			}
			
			parent.hasError = (parent.errorMessage != null);
			parent.downloadComplete = true;
			
			// As for the special files, a system notification is sent only when the game is idle.
			if (FileUtils.isGameIdle())
			{
				if (parent.hasError)
				{
					FileUtils.sendNotification(FileUtils.getString2(R.string.IDS_NOTIFICATION_DOWNLOAD_FAILURE_SHORT),
												FileUtils.getString2(R.string.IDS_NOTIFICATION_DOWNLOAD_FAILURE_TICKER),
												1);
				}
				else
				{
					FileUtils.sendNotification(FileUtils.getString2(R.string.IDS_NOTIFICATION_DOWNLOAD_SUCCESS_SHORT),
												FileUtils.getString2(R.string.IDS_NOTIFICATION_DOWNLOAD_SUCCESS_TICKER),
												1);
				}
			}
			
			owner.worker = null;
		}
	}
}
