/*
 * Background thread that fetches one icon over HTTP and stores it in the owner's icon field. A
 * non-200 status or any exception is logged and leaves icon untouched. The connection is
 * disconnected in finally, and errors from that are ignored. owner.iconThread is cleared at the
 * end, so the owner can tell the download is over.
 */
package com.nordanix.android;

import android.graphics.drawable.Drawable;

import java.net.HttpURLConnection;

class IconDownloadThread extends Thread {

    final String iconUrl;
    final FeaturedAppView owner;

    IconDownloadThread(FeaturedAppView _owner, String _url) {
        owner = _owner;
        iconUrl = _url;
    }

    @Override
    public void run() {
        HttpURLConnection uc = null;
        try {
            GameDebug.logWarning("Getting icon from: " + iconUrl);
            uc = FileUtils.openConnection(iconUrl, 0);
            int responseCode = uc.getResponseCode();
            if (responseCode == 200) {
                GameDebug.logWarning("creating icon...");
                Drawable icon = Drawable.createFromStream(uc.getInputStream(), iconUrl);
                GameDebug.logWarning("done creating icon...");
                // The icon is set from this background thread, and the owner picks it up on its
                // own later reads.
                owner.icon = icon;
            } else {
                GameDebug.logWarning("Failed to get featured app icon with response code: " + responseCode);
            }
        } catch (Exception ex) {
            GameDebug.logError("Failed to get featured app icon", ex);
        } finally {
            if (uc != null) {
                try {
                    uc.disconnect();
                } catch (java.lang.Exception ex) {
                }
            }
        }
        // This runs after both a success and a caught failure, because it follows the try block.
        owner.iconThread = null;
    }
}
