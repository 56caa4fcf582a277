/*
 * Runs once per process before any activity: it loads raw resources, properties and build
 * settings, initializes AirmailState and publishes itself as a static instance, which onTerminate
 * clears.
 */
package com.nordanix.android;

import android.app.Application;

public class GluApplication extends Application {
	public static GluApplication instance = null;
	public CaseInsensitiveHashtable properties = null;

    @Override
	public void onCreate() {
		super.onCreate();

        instance = this;
		GameDebug.logDebug("GluApplication.onCreate()");

        FileUtils.loadRawResources();

        properties = FileUtils.loadProperties();
        BuildSettings.loadSettings();

        AirmailState.init();
	}

    @Override
	public void onLowMemory() {
		GameDebug.logWarning("GluApplication.onLowMemory() called");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		GameDebug.logWarning("GluApplication.onTerminate() called");
		instance = null;
	}
}
