package com.nordanix.android;

import java.io.File;

/**
 * Main data file worker (the twin of DownloadCompletionThread, which fetches the special files):
 * downloads the file to the view's downloadPath, then verifies its size and checksum; the result
 * is reported into the current download view as for the special files.
 */
class VerifyThread extends DownloadCompletionThread
{
	VerifyThread(ResourceDownloader downloader)
	{
		super(downloader);
	}
	
	
	@Override
	String fetch(ResFileDownloadView parent) throws Exception
	{
		// A download error is returned as is, so no checksum is taken of an incomplete file.
		String error = owner.downloadFile((byte) 0, null, null);
		
		// A complete file must also pass the size and checksum check.
		return error != null ? error : FileUtils.performChecksum(new File(parent.downloadPath));
	}
	
	
	@Override
	public void run()
	{
		// Read before super.run(), so the hand-on below goes to the view this download ran for,
		// even if current changes meanwhile.
		final ResFileDownloadView parent = ResFileDownloadView.current;
		
		super.run();
		
		// With special files the download screen doesn't move on from a good main file: that is
		// left to this step, which hands on to the file test and from there to the special files.
		if (parent != null && !parent.hasError && owner.hasSpecialFiles())
		{
			// run() is on this worker thread, so the state change is posted to the view's thread.
			parent.post(new Runnable()
			{
				public void run()
				{
					parent.setState(ResFileDownloadView.STATE_TEST_FILE);
				}
			});
		}
	}
}
