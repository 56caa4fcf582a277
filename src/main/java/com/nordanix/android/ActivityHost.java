/*
 * Keeps the most recently constructed instance in a static field. Its static result callback only
 * logs a warning and acts on nothing.
 */
package com.nordanix.android;

import android.content.Intent;

public class ActivityHost extends ActivityResultHandler {

    public ActivityHost() {
        instance = this;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        GameDebug.logWarning("well now this is odd...");
    }

    public static ActivityHost instance = null;

}
