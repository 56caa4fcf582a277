/*
 * Activity result handler that claims no results, because it always returns false.
 */
package com.nordanix.android;

import android.content.Intent;

public class DefaultResultHandler extends ActivityResultHandler {

    public boolean handleActivityResult(int requestCode, int resultCode, Intent resultData) {
        return false;
    }
}
