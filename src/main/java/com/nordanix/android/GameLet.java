/*
 * Boots and runs the game activity. onCreate collects device, locale and version data, loads
 * properties and build settings, starts the service bridges and shows a loading surface.
 * startGameView then picks a native library and a data-file tier from screen size and texture
 * support, links the JNI layer, passes it a block of constants and shows the download screen.
 * startNativeView swaps in the game container. Lifecycle callbacks become numbered native system
 * events, gated by isNativeBlocked, and UI work is posted to a handler as numbered messages. State
 * is shared through static fields, including instance and the resource selections.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

public class GameLet extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, SensorEventListener {
    /**
     * Holds a bare file name until selectLibrary replaces it, first with a DeviceTable entry and
     * then with an absolute path in the app's lib directory.
     */
    public static String libraryPath = "libspacebros.so";
    public static String dataFileName = "spacebros.big";
    /**
     * Sixteen slots, indexed by the mapped tier value that selectDeviceLibrary reads from
     * DeviceTable.tierIndexes (base tiers 0-3 plus texture offsets 4, 8 and 12); every slot starts
     * null here.
     */
    public static final String[] dataFileNames = { null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null };
    /**
     * selectLibrary appends "-<index>" when it picks a table library, and selectDeviceLibrary
     * replaces the key outright when DeviceTable.dataFileChecksums exists.
     */
    public static String resFileUrlKey = "Glu-Res-File-URL";
    // properties key of the special files' URL (one stream holding all specialFiles)
    public static String specialResFileUrlKey = "Glu-Special-Res-File-URL";
    /**
     * Expected checksum of the resource file; like resFileSize, it is overwritten by whichever
     * selection runs last and has table data.
     */
    public static long resFileChecksum = 202554746L;
    public static long resFileSize = 84145L;
    /**
     * While false, isNativeBlocked reports true, so lifecycle and sensor callbacks send nothing to
     * the engine.
     */
    public boolean engineReady;
    public static GameLet instance = null;

    /**
     * Set by queueDestroy; from then on isNativeBlocked is true, but the activity keeps running.
     */
    public boolean destroyQueued;

    /**
     * Set once onDestroy begins sending the destroy events, so that sequence is sent at most once.
     */
    public boolean destroying;

    /**
     * Set by onNativeDestroyed; onDestroy then skips the destroy events because the engine has
     * already gone.
     */
    public boolean nativeDestroyed;

    public static String[] specialFiles;
    public static int[] specialFileSizes;
    public static String specialFileUrl;
    public static boolean openFeintStarted;
    public Ads downloadScreen;
    public GameSurfaceView loadingView;
    /**
     * Texture-support flags; selectDeviceLibrary tries the offsets 4, 8 and 12 for them in this
     * order and keeps the first one the table backs.
     */
    public boolean atitcSupported;
    public boolean tier2Supported;
    public boolean tier3Supported;
    /**
     * Computed by updateSmallScreenFlag in onCreate and read later by selectLibrary to choose
     * library index 1.
     */
    public boolean smallScreen;
    public CaseInsensitiveHashtable properties;
    /**
     * Non-null only between acquireWakeLock and releaseWakeLock; it is held only while the
     * activity is in the background with keepScreenOn set.
     */
    public PowerManager.WakeLock wakeLock;
    public boolean keepScreenOn;
    /**
     * Starts at 1 and is replaced by the default display's size in onCreate.
     */
    public int screenWidth;
    public int screenHeight;
    public Hashtable extras;
    public AlertDialog dialog;
    public String dialogTitle;
    public String dialogMessage;
    public String dialogOkText;
    public String dialogCancelText;
    /**
     * Invoked with a null target, so it must be a static method taking the clicked item index.
     */
    public Method modalCallback;
    /**
     * Reset from the clock in onCreate and again whenever a dialog is closed or cancelled.
     */
    public long startTime;
    public boolean soundEnabled;
    public boolean musicEnabled;
    public boolean largeLayout;
    public boolean hardKeyboard;
    public boolean foreground;
    public boolean paused;
    public boolean dialogShown;
    public boolean moviePlaying;
    public boolean overlayShown;
    public boolean globalNavShown;
    public boolean exitAfterDestroy;
    /**
     * Stays -1 until selectDeviceLibrary runs; after that it holds the value mapped through
     * DeviceTable.tierIndexes, not the raw size tier.
     */
    public int screenTier;
    public String locale;
    public String displayLanguage;
    public String countryCode;
    public String deviceUdid;
    public String versionString;
    public String versionMajor;
    public String versionMinor;
    public String versionPatch;
    public String sdkVersionString;
    public String osRelease;
    public String timeZoneId;
    public String deviceModel;
    public String packageName;
    public int sdkVersion;
    public GameContainer gameContainer;
    public String extraInfo;
    public Handler messageHandler;
    /**
     * Static, so it outlives this activity object: onStop sets it and onDestroy clears it. A stop
     * that is not followed by onDestroy is therefore seen by the next onCreate's cleanupAndReset.
     */
    public static boolean stopped;
    /**
     * -1 never equals a configuration value, so the first checkConfigChange always counts as a
     * change and sends event 10.
     */
    public int hardKeyboardHidden;

    /**
     * Sets the defaults before onCreate runs; the message handler is bound to this activity
     * object.
     */
    public GameLet() {
        destroyQueued = false;
        engineReady = false;
        destroying = false;
        nativeDestroyed = false;
        downloadScreen = null;
        loadingView = null;
        atitcSupported = false;
        tier2Supported = false;
        tier3Supported = false;
        smallScreen = false;
        properties = null;
        wakeLock = null;
        keepScreenOn = true;
        screenWidth = 1;
        screenHeight = 1;
        extras = new Hashtable();
        dialog = null;
        dialogTitle = null;
        dialogMessage = null;
        dialogOkText = null;
        dialogCancelText = null;
        modalCallback = null;
        startTime = -9223372036854775807L;
        soundEnabled = true;
        musicEnabled = true;
        largeLayout = false;
        hardKeyboard = false;
        foreground = true;
        dialogShown = false;
        moviePlaying = false;
        overlayShown = false;
        globalNavShown = false;
        exitAfterDestroy = false;
        screenTier = -1;
        locale = null;
        displayLanguage = null;
        countryCode = null;
        deviceUdid = null;
        versionString = null;
        versionMajor = null;
        versionMinor = null;
        versionPatch = null;
        sdkVersionString = null;
        osRelease = null;
        timeZoneId = null;
        deviceModel = null;
        packageName = null;
        sdkVersion = 0;
        gameContainer = null;
        extraInfo = null;
        messageHandler = new GameMessageHandler(this);
        hardKeyboardHidden = -1;
    }

    static {
        // Runs when the class is initialized, so the JNI library is loaded before any GluJNI call.
        System.loadLibrary("glujni");
    }


    /**
     * Chooses index 0 of DeviceTable.libraryNames when ATITC is supported and the table has an
     * entry, or index 1 for small screens when it has two; otherwise the default name stays.
     * Example: smallScreen with two entries gives lib = 1, so the URL key gains "-1" and the
     * checksum and size come from index 1. It dereferences the static instance, so it must run
     * after onCreate has set it.
     */
    public static final void selectLibrary() {
        if (DeviceTable.libraryNames != null) {
            int lib = -1;

            if (instance.atitcSupported && DeviceTable.libraryNames.length > 0) {
                GameDebug.logWarning("Loading library: ATITC supported.");
                lib = 0;
            }
            else if (instance.smallScreen && DeviceTable.libraryNames.length > 1) {
                GameDebug.logWarning("Loading library: HVGA");
                lib = 1;
            }
            else {
                GameDebug.logWarning("Loading default library.");
            }

            if (lib != -1) {
                libraryPath = new String(DeviceTable.libraryNames[lib]);
                resFileUrlKey = resFileUrlKey + "-" + lib;
                resFileChecksum = DeviceTable.libraryFileChecksums[lib];
                resFileSize = DeviceTable.libraryFileSizes[lib];
            }
        }

        // The native libraries live in the "lib" folder next to the cache folder.
        libraryPath = FileUtils.replaceAll(FileUtils.withTrailingSlash(instance.getCacheDir().getAbsolutePath()), "/cache", "/lib") + FileUtils.getFileName(libraryPath);
    }

    /**
     * The order matters: cleanupAndReset empties the cache directory and clears the singletons
     * before anything here creates new ones.
     */
    @Override public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        // Old save files are moved out of the cache dir before cleanupAndReset empties it.
        instance = this;
        moveSaveFiles();
        // cleanupAndReset ends by setting instance to null, so the next line must set it again;
        // selectLibrary, onSensorChanged and the URL helpers all go through the static field.
        cleanupAndReset(false);
        instance = this;
        GameDebug.logWarning("~~ onCreate");

        com.sponsorpay.sdk.android.advertiser.c.a(getApplicationContext());

        if (OfflineNotificationManager.isEnabled())
            OfflineNotificationManager.ensureStarted(this);

        startTime = System.currentTimeMillis();
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();

        // Must run before FileUtils and DeviceProfile are consulted, because it fills sdkVersion
        // and deviceModel and calls both detectDevice methods.
        collectDeviceInfo();

        GameDebug.checkDebugBuild();
        FileUtils.seedRandom();
        FileUtils.setupFullscreen(this);
        // the wake-lock setting the game saved (systemEvent 19)
        FileUtils.loadWakeLockState();
        FileUtils.loadRawResources();
        // A null result does not stop the remaining initialization; it is only rejected by the
        // check after all bridges have been created.
        properties = FileUtils.loadProperties();
        BuildSettings.loadSettings();
        IapManager.initIap();
        new FacebookConnect();
        new TapjoyAdapter();
        // Must run before startGameView, whose selectLibrary reads smallScreen.
        updateSmallScreenFlag();
        new AppCircleInstalls().start();
        AdManager.initProviders();
        AdManager.prepareAds();

        new GlobalNavView2().init();
        // The navigation view is created here but hidden until some later code makes it visible.
        GlobalNavView2.instance.setVisibility(View.INVISIBLE);

        new OpenFeintBridge();

        openFeintStarted = false;

        VoipBridge.create();

        PlatformBridge.init();

        Haptics.init();
        // Sent to the engine as one of the constants in startGameView.
        largeLayout = FileUtils.isMultiTouchSupported();

        if (properties == null)
        {
            throw new RuntimeException("No properties file!");
        }

        // The loading surface shows until startGameView replaces the content with the download
        // screen.
        showLoadingScreen();
    }


    /**
     * The debug check can turn the loading view off; in that case loadingView stays null.
     */
    public void showLoadingScreen()
    {
        GameDebug.checkLoadingViewDisabled();
        if (!GameDebug.loadingViewDisabled) {
            setContentView(loadingView = new GameSurfaceView(this));
        }
    }

    /**
     * Paired with onStop: in-app purchases, ads and the analytics session are resumed here and
     * paused there.
     */
    public void onStart()
    {
        GameDebug.logWarning("~~ onStart");
        super.onStart();
        IapManager.resumeIap();
        AdManager.startAds();
        Analytics.startSession();
    }

    public void onStop()
    {
        GameDebug.logWarning("~~ onStop");
        // Recorded so that a later onCreate in this process destroys the leftover GameView and
        // makes that activity exit after its own onDestroy.
        stopped = true;
        super.onStop();
        IapManager.pauseIap();
        AdManager.pauseAds();
        Analytics.pauseSession();
    }

    /**
     * Mirrors onPause in reverse: the wake lock (only if the conditions in acquireWakeLock hold),
     * haptics and the accelerometer come back before the engine resumes.
     */
    public void onResume()
    {
        GameDebug.logWarning("~~ onResume");
        super.onResume();
        resumeWakeLock();
        paused = false;
        if (Haptics.instance != null)
            Haptics.instance.resume();
        // the accelerometer feeds onSensorChanged while the game is in front
        SensorManager sensors = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Registered on every resume and removed on every pause, so no sensor events arrive while
        // paused.
        sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        // the game paused in onPause goes on again
        if (!isNativeBlocked())
        {
            resumeNative();
        }
    }

    /**
     * Releases the wake lock and the sensor before pausing the engine; once native calls are
     * blocked, only the Java-side parts pause.
     */
    public void onPause()
    {
        GameDebug.logWarning("~~ onPause");
        super.onPause();
        pauseWakeLock();
        paused = true;
        if (Haptics.instance != null)
            Haptics.instance.pause();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        if (!isNativeBlocked())
        {
            pauseNative();
        }
    }

    /**
     * nativePaused makes repeat calls a no-op, so event 1 is sent once per pause. When the engine
     * is not yet initialized, pendingDestroy is set instead of sending event 9, and onDestroy
     * waits for that flag to clear.
     */
    public void pauseNative()
    {
        if ((!isNativeBlocked()) && (!nativePaused)) {
            // The same lock guards engineInitialized and pendingDestroy, so the check and the flag
            // update cannot interleave with another thread using that lock.
            synchronized (NativeBridgeState.instance.lock) {
                if (NativeBridgeState.instance.engineInitialized) {
                    GluJNI.sendSystemEvent(9);
                } else {
                    NativeBridgeState.instance.pendingDestroy = true;
                }
            }

            SoundManager.instance.pauseMp3();

            FileUtils.hideSoftKeyboard();

            if (GameView.instance != null) {
                GameView.instance.pause();
            }

            nativePaused = true;
            GluJNI.sendSystemEvent(1);
        }
    }

    /**
     * True from pauseNative until resumeNative; it is read by both so that each sends its event
     * only once.
     */
    public boolean nativePaused;

    /**
     * Does nothing while a dialog is shown, so the game stays paused after onResume until
     * resumeNative is called again with dialogShown false.
     */
    public void resumeNative()
    {
        if ((!isNativeBlocked()) && (!dialogShown)) {
            if (nativePaused) {
                SoundManager.instance.resumeMp3();
                if (GameView.instance != null) {
                    GameView.instance.resume();
                }

                nativePaused = false;
                GluJNI.sendSystemEvent(2);
            }
        }
    }


    @Override public void onRestart()
    {
        GameDebug.logWarning("~~ onRestart");
        super.onRestart();
    }

    /**
     * Tears down in a fixed order: the session and wake lock, the downloader, the engine, saved
     * files, the cache and singletons, and last the JNI link. Only then, if cleanupAndReset in
     * onCreate found a leftover GameView, is the process exited.
     */
    public void onDestroy() {
        GameDebug.logWarning("~~ onDestroy");
        Analytics.endSession();
        // Cleared before cleanupAndReset below, so the GameView-destroy branch there never runs
        // from onDestroy.
        stopped = false;
        pauseWakeLock();
        if (ResourceDownloader.instance != null) {
            ResourceDownloader.instance.stop();
        }
        // Skips the events when the engine never became ready or has already reported its
        // destruction.
        if ((instance.engineReady) && (!nativeDestroyed)) {
            if (!destroying) {
                destroying = true;

                // Wait until a pause requested before the engine was initialized has been handled.
                while (NativeBridgeState.instance.pendingDestroy) {
                    // Polls every 10 ms until the pause queued before engine initialization has
                    // been handled.
                    FileUtils.sleep(10L);
                }

                GluJNI.sendSystemEvent(9);
                GluJNI.sendSystemEvent(3);
            }
        }

        // Must come before cleanupAndReset, which deletes the cache directory recursively.
        FileUtils.backupGameFiles();
        FileUtils.hideSoftKeyboard();
        cleanupAndReset(true);
        // Closed only after events 9 and 3 have been sent, because they go through this link.
        GluJNI.closeJNILink();
        super.onDestroy();

        if (exitAfterDestroy) {
            System.exit(0);
        }
    }

    /**
     * Only the wake lock depends on foreground state; the native pause follows onPause and
     * onResume instead.
     */
    public void onForeground()
    {
        foreground = true;
        updateWakeLock();
    }

    public void onBackground()
    {
        foreground = false;
        updateWakeLock();
    }

    public void releaseWakeLock()
    {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Acquires a screen-bright lock only if none is held, the activity is in the background and
     * keepScreenOn is set; otherwise it does nothing.
     */
    public void acquireWakeLock()
    {
        if ((wakeLock == null) && (!foreground) && (keepScreenOn)) {
            wakeLock = ((PowerManager)getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "GameWakeLock");

            wakeLock.acquire();
        }
    }

    public void pauseWakeLock()
    {
        releaseWakeLock();
    }

    /**
     * Despite the name, it acquires the lock only under the conditions in acquireWakeLock, so it
     * usually does nothing while the activity is in the foreground.
     */
    public void resumeWakeLock()
    {
        acquireWakeLock();
    }


    /**
     * Finishing here makes the following onDestroy see nativeDestroyed and skip sending the
     * destroy events.
     */
    public void onNativeDestroyed()
    {
        GameDebug.logWarning("~~ onNativeDestroyed");
        nativeDestroyed = true;
        SoundManager.instance.stopPcm();
        finishApp();
    }

    /**
     * Blocks further native calls through isNativeBlocked without finishing the activity.
     */
    public void queueDestroy()
    {
        GameDebug.logWarning("~~ queueDestroy");
        destroyQueued = true;
    }

    public void finishApp()
    {
        GameDebug.logWarning("finishApp() called");
        finish();
    }

    /**
     * True if any teardown flag is set or the engine is not ready yet. At startup engineReady is
     * false, so onResume does not call resumeNative.
     */
    public boolean isNativeBlocked() {
        return (this.destroyQueued) || (this.nativeDestroyed) || (this.destroying) || (!this.engineReady);
    }

    /**
     * selectDeviceLibrary runs before initSecondRound, so when selectLibrary picks a table library
     * its checksum, size and key override the tier values. libraryPath is made absolute before
     * initJNILink uses it.
     */
    public void startGameView() {
        Analytics.logEvent("EVENT_JAVA_START");

        // Large means the shorter side is at least 480: 480x800 gives true and 320x480 gives
        // false.
        FileUtils.largeScreen = Math.min(FileUtils.getScreenWidth(), FileUtils.getScreenHeight()) >= 480;

        GameDebug.logWarning("~~ loadResourceMenu()");
        selectDeviceLibrary();
        initSecondRound();

        getWindow().getWindowManager().getDefaultDisplay();
        // A non-zero result aborts startup with an exception that carries the code.
        int initResult = GluJNI.initJNILink(FileUtils.toBytes(libraryPath), 0);
        if (initResult != 0) {
            throw new RuntimeException("JNI link failed: " + initResult);
        }


        // Any keyboard type other than KEYBOARD_NOKEYS counts as a hardware keyboard.
        hardKeyboard = ((getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS));
        GameDebug.logWarning("Keyboard: " + hardKeyboard);
        // The arguments are positional, so their order must match the native side; booleans are
        // passed as 1 or 0.
        GluJNI.setJavaGeneratedConstants(
                BuildSettings.adsEnabled ? 1 : 0,
                0,
                smallScreen ? 1 : 0,
                screenTier,
                hardKeyboard ? 1 : 0,
                soundEnabled ? 1 : 0,
                musicEnabled ? 1 : 0,
                largeLayout ? 1 : 0,
                DeviceProfile.isLargeDisplay() ? 1 : 0,
                IapManager.store == null ? 1 : 0,
                DeviceProfile.isSupported() ? 1 : 0,
                BuildSettings.onlinePlayDisabled ? 1 : 0,
                getDeviceClass(),
                1,
                DeviceProfile.hasSonyR800() ? 1 : 0,
                0,
                0,
                1
        );

        // The download screen replaces the loading surface, and loadingView is cleared so the old
        // surface is no longer referenced.
        downloadScreen = new Ads(instance);
        downloadScreen.init();

        setContentView(downloadScreen);
        downloadScreen.requestFocus();

        loadingView = null;
    }

    /**
     * Resolves the native library and resource values, then creates the downloader. With Wi-Fi a
     * restore notice is shown; otherwise a backup disclosure is shown.
     */
    public void initSecondRound() {
        GameDebug.logWarning("~~ secondRoundCreate()");

        selectLibrary();
        new ResourceDownloader();
        if (FileUtils.isWifiConnected()) {
            FileUtils.showRestoreNotice();
        } else {
            FileUtils.showBackupDisclosure();
        }
    }

    public void showOverlay() {
        GluCanvasOverlayGroup.instance.setViewVisible(5, true);
    }
    public void hideOverlay() {
        GluCanvasOverlayGroup.instance.setViewVisible(5, false);
    }

    public void postStartMessage() {
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Haptics are turned off before message 2 is queued, so they are already off when the handler
     * runs.
     */
    public void postDismissMessage() {
        Haptics.instance.setEnabled(false);
        messageHandler.sendEmptyMessage(2);
    }

    public void postMessage3() {
        messageHandler.sendEmptyMessage(3);
    }

    public void postMessage11() {
        messageHandler.sendEmptyMessage(11);
    }

    /**
     * The checks are ordered: isNeverEnabled returns 2 even if needsCompat would also hold; 1
     * means compat, and 0 means neither.
     */
    public int getDeviceClass() {
        if (DeviceProfile.isNeverEnabled())
            return 2;
        if (DeviceProfile.needsCompat())
        {
            return 1;
        }
        return 0;
    }

    /**
     * On the profiled device with SDK at least ECLAIR, the value is read by reflection and 1 means
     * hidden; elsewhere Configuration.hardKeyboardHidden is used and KEYBOARDHIDDEN_YES means
     * hidden. Event 10 is sent only when the stored value changes. Example: stored -1 and a config
     * of KEYBOARDHIDDEN_YES sends 10 with 1.
     */
    public void checkConfigChange() {
        int value;
        boolean changed;
        if (DeviceProfile.hasSonyR800() && sdkVersion >= Build.VERSION_CODES.ECLAIR) {
            value = FileUtils.getReflectedNavigationHidden(getResources().getConfiguration());
            changed = hardKeyboardHidden != value;
            hardKeyboardHidden = value;
            if (changed) {
                GluJNI.systemEvent(10, hardKeyboardHidden == 1 ? 1 : 0, null);
            }
        } else {
            value = getResources().getConfiguration().hardKeyboardHidden;
            changed = hardKeyboardHidden != value;
            hardKeyboardHidden = value;
            if (changed) {
                GluJNI.systemEvent(10, hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES ? 1 : 0, null);
            }
        }
    }

    // VirtualCursorView draws the cursor only while native calls are let through.
    public boolean canDrawCursor() {
        return !isNativeBlocked();
    }

    /**
     * Reads the value cached by checkConfigChange, so before its first call the stored -1 makes
     * this return false.
     */
    public boolean isHardKeyboardHidden() {
        if (DeviceProfile.hasSonyR800() && sdkVersion >= Build.VERSION_CODES.ECLAIR) {
            return (hardKeyboardHidden == 1);
        }
        else {
            return (hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES);
        }
    }

    /**
     * Routes each result by request code to the store (only when it implements ResultAwareStore),
     * to ActivityHost or to the social-login handler. Code 0 and unknown codes are only logged,
     * and the two codes excluded in the last branch get no action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameDebug.logWarning("onActivityResult(" + requestCode + ", " + resultCode + ", data)");
        if (requestCode == 0) {
            GameDebug.logWarning("Request code 0 -- assuming onActivityResult not configured.");
        } else if (requestCode == -87368190) {
            if (IapManager.store != null && IapManager.store instanceof ResultAwareStore) {
                ((ResultAwareStore) IapManager.store).onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == -87368191) {
            ActivityHost.handleActivityResult(requestCode, resultCode, data);
        } else if (requestCode != -87368189 && requestCode != -87368188) {
            if (requestCode == -87368187) {
                FacebookConnect.instance.activityHandler.onActivityResult(requestCode, resultCode, data);
            } else {
                GameDebug.logWarning("Unhandled onActivityResult()");
            }
        }
    }

    /**
     * When a callback exists and returns normally, the dialog is not dismissed here. When there is
     * no callback or the invoke throws, the start time is reset and the dialog is dismissed.
     */
    public void onClick(DialogInterface dialogInterface, int itemClicked) {
        boolean wasInvalidCallback = true;
        if (modalCallback != null) {
            try {
                // itemClicked is boxed to Integer for reflection; for the dialog's buttons it is
                // the DialogInterface BUTTON_* constant, which is negative.
                modalCallback.invoke(null, itemClicked);
                wasInvalidCallback = false;
            } catch (Exception e) {
                GameDebug.logError("Error: Exception with the modal dialog callback." ,e);
            }
        }

        if (wasInvalidCallback) {
            GameDebug.logWarning("No callback provided (or usable) for this dialog. This onClick action will close the dialog.");
            recordStartTime();
            dialog.dismiss();
        }
    }

    /**
     * Cancelling only resets the start time; modalCallback is not invoked.
     */
    public void onCancel(DialogInterface dialogInterface) {
        recordStartTime();
    }

    /**
     * Each axis is divided by the sensor's maximum range, X and Z are negated, and the result is
     * converted with FileUtils.floatToFixed. Example: values[0] = 4.9 with a range of 19.6 gives
     * -0.25 before the conversion. A range of 0 or less is replaced by standard gravity.
     */
    public void onSensorChanged(SensorEvent event)
    {
        if (!instance.isNativeBlocked())
        {
            int sensorType = event.sensor.getType();
            float[] values = event.values;
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                float maxRange = event.sensor.getMaximumRange();
                if (maxRange <= 0.0D) {
                    maxRange = SensorManager.GRAVITY_EARTH;
                }
                int accelX = FileUtils.floatToFixed(-values[0] / maxRange);
                int accelY = FileUtils.floatToFixed(values[1] / maxRange);
                int accelZ = FileUtils.floatToFixed(-values[2] / maxRange);

                if (GameView.instance != null)
                    GameView.instance.onAccelerometer(accelX, accelY, accelZ);
            }
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (instance.isNativeBlocked()) {
        }
    }

    /**
     * Returning false when no GameView exists lets the platform handle the key, for example Back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (GameView.instance != null )
            return GameView.instance.onKeyDown(keyCode, event);
        else
            return false;

    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (GameView.instance != null)
            return GameView.instance.onKeyUp(keyCode, event);
        else
            return false;
    }

    /**
     * quit is true, so the URL opens externally and the activity then finishes.
     */
    public void openDemoUrl() {
        openUrl((String)instance.properties.get("Glu-Demo-URL"), true);
    }

    /**
     * Always opens externally and keeps the game running.
     */
    public void openUpsellUrl() {
        openUrlInternal((String)instance.properties.get("Glu-Upsell-URL"), false, true);
    }

    public boolean hasUpsellUrl() {
        return instance.properties.get("Glu-Upsell-URL") != null;
    }

    /**
     * The activity finishes after opening the URL only when arg is 0.
     */
    public void openForcedUpgradeUrl(int arg) {
        openUrlInternal((String)instance.properties.get("Glu-Forced-Upgrade-URL"), arg == 0, true);
    }


    public void openUrl(String url, boolean quit)
    {
        openUrlInternal(url, quit, false);
    }

    // Opens the URL in the internal web view when possible, otherwise in an external activity.
    public void openUrlInternal(String url, boolean quit, boolean forceExternal) {
        // A null URL, such as a properties key that is absent, does nothing.
        if (url != null) {
            // URLs that contain this marker are only logged and never opened.
            if (url.contains("micro.vendor.example")) {
                GameDebug.logWarning("IAP url found: " + url);
            } else {
                GameDebug.logWarning("calling platorm request");

                // The in-game web view is used only when not quitting, a GameView exists and
                // external opening is not forced; if the web view is missing, the URL is dropped
                // with a log line.
                if ((!quit && GameView.instance != null && !forceExternal)) {
                    if (GluWebView.instance == null) {
                        GameDebug.logWarning("Internal web view is null...");
                    } else {
                        GluWebView.instance.loadUrl(url);
                        showOverlay();
                    }
                } else {
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK starts the viewer in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        // The activity finishes only after startActivity succeeded; a failure such
                        // as ActivityNotFoundException is logged and the game keeps running.
                        if (quit)
                            finishApp();
                    }
                    catch (Exception exception) {
                        GameDebug.logWarning("" + exception);
                    }
                }
            }
        }
    }

    /**
     * Runs at both creation and destruction. It nulls the other components' static instances so
     * that a new activity in the same process rebuilds them, and it deletes the cache directory,
     * which is why saves are moved or backed up before each call.
     */
    public void cleanupAndReset(boolean finished) {
        // Reached only from onCreate, because onDestroy clears stopped first. A GameView left over
        // after onStop is destroyed, and this activity will exit the process after its own
        // onDestroy.
        if (stopped && GameView.instance != null) {
            GameView.instance.destroy();
            GameView.instance = null;
            stopped = false;
            exitAfterDestroy = true;
        }

        GameDebug.logWarning("Deleting cache files. (i.e. web history)");
        FileUtils.deleteRecursively(getCacheDir());

        if (finished)
            OfflineNotificationManager.sendQuitBroadcast();

        TapjoyAdapter.reset();

        OpenFeintBridge.instance = null;
        SessionBridge.instance = null;
        Ads.instance = null;
        NativeBridgeState.instance = null;
        Features.instance = null;
        VirtualCursorView.instance = null;
        AlertView.instance = null;
        GameView.instance = null;
        GluWebView.instance = null;
        GluCanvasOverlayGroup.instance = null;

        AdManager.shutdown();

        DMAVideoView.instance = null;
        DeviceMovieActivity.instance = null;
        SoundManager.instance = null;

        ActivityHost.instance = null;
        FacebookConnect.instance = null;
        NavWidgetPanel.instance = null;

        GlobalNavView2.instance = null;
        ResourceDownloader.instance = null;
        IapManager.shutdownIap();

        PlatformBridge.shutdown();

        VoipBridge.destroy();
        Haptics.shutdown();

        instance = null;
    }

    /**
     * True only when DeviceTable lists at least one library and the shorter screen side is at most
     * 320; for example, 320x480 gives true and 480x854 gives false.
     */
    public void updateSmallScreenFlag() {
        if (DeviceTable.libraryNames == null) {
            smallScreen = false;
        } else if (DeviceTable.libraryNames.length >= 1) {
            smallScreen = Math.min(FileUtils.getScreenWidth(), FileUtils.getScreenHeight()) <= 320;
        } else {
            smallScreen = false;
        }
    }

    /**
     * Maps the shorter side to a base tier: 1280 or more is 3, more than 540 is 2, more than 320
     * is 1, otherwise 0. Example: 720x1280 gives 2; if tierIndexes[2] is 0 it drops to 1. With
     * ATITC it tries index 5 and reverts to 1 when tierIndexes[5] is below 4. The final screenTier
     * is tierIndexes[index].
     */
    public void selectDeviceLibrary() {
        int minSide = Math.min(FileUtils.getScreenWidth(), FileUtils.getScreenHeight());

        if (minSide >= 1280)
            screenTier = 3;
        else if (minSide > 540)
            screenTier = 2;
        else if (minSide > 320)
            screenTier = 1;
        else
            screenTier = 0;

        // Fall back to a lower tier when the table has no entry for this one.
        if ((DeviceTable.tierIndexes[screenTier] == 0) && (screenTier == 3))
                screenTier = 2;
        // Only tiers 3 and 2 fall back; a 3 that fell to 2 with an empty slot 2 falls on to 1.
        if ((DeviceTable.tierIndexes[screenTier] == 0) && (screenTier == 2))
            screenTier = 1;

        // These device overrides replace the size-based tier even after the fallback above.
        if (DeviceProfile.isDroidOrAloha())
            screenTier = 0;
        else if (DeviceProfile.isShooterServiceActive())
            screenTier = 1;

        // Try the texture-format specific entries (offset 4, 8, 12) and keep the first one present.
        boolean loadTierAt;
        if (atitcSupported)
        {
            loadTierAt = true;
            screenTier += 4;
            if (DeviceTable.tierIndexes[screenTier] < 4) {
                loadTierAt = false;
                screenTier -= 4;
            }
        } else {
            loadTierAt = false;
        }

        if (!loadTierAt && tier2Supported)
        {
            loadTierAt = true;
            screenTier += 8;
            if (DeviceTable.tierIndexes[screenTier] < 8) {
                loadTierAt = false;
                screenTier -= 8;
            }
        }

        if (!loadTierAt && tier3Supported)
        {
            loadTierAt = true;
            screenTier += 12;
            if (DeviceTable.tierIndexes[screenTier] < 12) {
                loadTierAt = false;
                screenTier -= 12;
            }
        }

        // From here on, screenTier indexes the data tables and is also sent to the engine in
        // startGameView.
        screenTier = DeviceTable.tierIndexes[screenTier];

        // Without DeviceTable.dataFileChecksums, the data-file values stay as they were, including
        // any set by selectLibrary.
        if (DeviceTable.dataFileChecksums != null) {
            dataFileName = dataFileNames[screenTier];
            resFileChecksum = DeviceTable.dataFileChecksums[screenTier];
            resFileSize = DeviceTable.dataFileSizes[screenTier];
            resFileUrlKey = DeviceTable.resFileUrlKeys[screenTier];
        }

        if (DeviceTable.specialFileTable != null) {
            specialFileUrl = DeviceTable.specialFileUrls[screenTier];
            GameDebug.logWarning("Special file URL for this device: " + specialFileUrl);
            specialFiles = DeviceTable.specialFileTable[screenTier];
            specialFileSizes = DeviceTable.specialFileSizeTable[screenTier];
        }
    }

    /**
     * Only plain files in the old directory are handled. Files ending in .big are deleted, and
     * every other file is copied into the save directory, with the original deleted only when the
     * copy succeeds. If the save directory does not exist, nothing is moved.
     */
    public void moveSaveFiles() {
        File oldDir = new File(FileUtils.getCacheDirPath());
        File saveDir = new File(FileUtils.getSaveDir());
        GameDebug.logWarning("Save dir: " + FileUtils.getSaveDir());
        if (!saveDir.exists()) {
            GameDebug.logWarning("Serious error: Cannot create a local save directory!");
        } else {
            File[] oldFiles = oldDir.listFiles();
            if (oldFiles.length > 0) {
                GameDebug.logWarning("Old location for save files found. Moving...");
            }

            for (int i = 0; i < oldFiles.length; i++) {
                if (!oldFiles[i].isDirectory()) {
                    if (oldFiles[i].getAbsolutePath().endsWith(".big")) {
                        oldFiles[i].delete();
                    } else {
                        String fileName = FileUtils.getFileName(oldFiles[i].getAbsolutePath());
                        if (FileUtils.copyFile(oldFiles[i], new File(FileUtils.withTrailingSlash(FileUtils.getSaveDir()) + fileName))) {
                            oldFiles[i].delete();
                        } else {
                            GameDebug.logWarning(fileName + " copy failed somehow...");
                        }
                    }
                }
            }
        }
    }

    /**
     * Language and country come from the default locale, and Portuguese with country BR becomes
     * "ptbr". A null ANDROID_ID becomes "unknown".
     */
    public void collectDeviceInfo() {
        String tempLocale = Locale.getDefault().getLanguage().toLowerCase();
        if (tempLocale.equals("pt") && Locale.getDefault().getCountry().toLowerCase().equals("br"))
            tempLocale = "ptbr";
        GameDebug.logWarning("Locale found: " + tempLocale + "   country=" + Locale.getDefault().getCountry());

        locale = tempLocale;
        displayLanguage = Locale.getDefault().getDisplayLanguage(Locale.ENGLISH);
        countryCode = Locale.getDefault().getCountry();
        deviceUdid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (deviceUdid == null) {
            deviceUdid = "unknown";
        }

        GameDebug.logWarning("UDID: " + deviceUdid);

        // Defaults used when the version string cannot be parsed.
        versionMajor = "1";
        // Version parts are assigned one by one, so a partial string keeps some defaults: "2.1"
        // sets major 2 and minor 1, then elementAt(2) throws and the patch stays "0".
        versionMinor = "0";
        versionPatch = "0";
        try {
            versionString = FileUtils.getBaseVersion();
            GameDebug.logWarning("Filtered version string: " + versionString);
            Vector v;
            v = FileUtils.split(versionString, ".");
            versionMajor = (String) v.elementAt(0);
            versionMinor = (String) v.elementAt(1);
            versionPatch = (String) v.elementAt(2);
            GameDebug.logWarning("Version is: " + versionMajor + "." + versionMinor + "." + versionPatch);
        } catch (Exception e) {
            GameDebug.logWarning("Warning: Version string unexpected format. Version is: " + versionMajor + "." + versionMinor + "." + versionPatch);
        }

        GameDebug.logWarning("NOW is: " + System.currentTimeMillis());
        GameDebug.logWarning("Platform version codename: " + Build.VERSION.CODENAME);
        GameDebug.logWarning("Platform version incremental: " + Build.VERSION.INCREMENTAL);
        GameDebug.logWarning("Platform version release: " + Build.VERSION.RELEASE);
        GameDebug.logWarning("Platform version SDK: " + Build.VERSION.SDK);
        GameDebug.logWarning("Platform version SDK (int): " + Build.VERSION.SDK_INT);

        GameDebug.logWarning("Device model: " + Build.MODEL);
        GameDebug.logWarning("Device manufacturer: " + Build.MANUFACTURER);
        GameDebug.logWarning("Device \"name of industrial design\": " + Build.DEVICE);
        GameDebug.logWarning("Device product name: " + Build.PRODUCT);
        GameDebug.logWarning("Device fingerprint: " + Build.FINGERPRINT);

        GameDebug.logWarning("Device CPU: " + Build.CPU_ABI);
        GameDebug.logWarning("Device Brand/Carrier: " + Build.BRAND);
        GameDebug.logWarning("Device Board: " + Build.BOARD);

        GameDebug.logWarning("Build Host: " + Build.HOST);
        GameDebug.logWarning("Build Identifier: " + Build.ID);
        GameDebug.logWarning("Build Tags: " + Build.TAGS);
        GameDebug.logWarning("Build Time: " + Build.TIME);
        GameDebug.logWarning("Build Type: " + Build.TYPE);
        GameDebug.logWarning("Build User: " + Build.USER);

        sdkVersionString = "" + Build.VERSION.SDK_INT;
        sdkVersion = Build.VERSION.SDK_INT;
        osRelease = FileUtils.truncate(Build.VERSION.RELEASE, 19);
        timeZoneId = FileUtils.truncate(TimeZone.getDefault().getID(), 99);

        GameDebug.logWarning("Time zone is: " + timeZoneId);

        deviceModel = FileUtils.truncate(Build.MODEL, 49);
        GameDebug.logWarning("Passing as device model: " + deviceModel);

        // Must run before getDeviceClass, checkConfigChange and selectDeviceLibrary consult
        // DeviceProfile.
        DeviceProfile.detectDevice(deviceModel, Build.MANUFACTURER, Build.DEVICE);

        packageName = getPackageName();

        FileUtils.detectDevice(sdkVersion, deviceModel);

        // handle getting system properties
        GameDebug.logWarning("Printing out system properties, k=v pairs...");
        // The property names are copied into a Vector first and then logged with their values; a
        // missing value prints as "null".
        Properties props = System.getProperties();
        Enumeration penum = props.propertyNames();
        Vector pv = new Vector();
        while (penum.hasMoreElements()) {
            pv.addElement(penum.nextElement());
        }

        for (int i = 0; i < pv.size(); i++) {
            GameDebug.logWarning(((String) pv.elementAt(i)) + "=" + props.getProperty(((String) pv.elementAt(i)), "null"));
        }
    }

    /**
     * The sound manager is created before the container's views are added. The bridge object built
     * in onCreate restores its local state only after the container has focus.
     */
    public void startNativeView() {
        Analytics.logEvent("EVENT_NATIVE_START");
        new SoundManager();
        GameDebug.noop();
        gameContainer = new GameContainer(this);
        gameContainer.addGameViews();
        setContentView(gameContainer);

        gameContainer.requestFocus();
        OpenFeintBridge.instance.restoreLocal();
    }

    public void postMessage12() {
        messageHandler.sendEmptyMessage(12);
    }

    /**
     * Below FROYO the loading surface is paused directly; message 13 is posted on every SDK
     * version.
     */
    public void pauseOldSdkView()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            loadingView.onPause();
        messageHandler.sendEmptyMessage(13);
    }

    /**
     * Not posted once destruction has started or the engine has reported its destruction.
     */
    public void postMessage14()
    {
        if (!this.nativeDestroyed && !this.destroying)
        {
            messageHandler.sendEmptyMessage(14);
        }
    }

    public void postMessage15()
    {
        messageHandler.sendEmptyMessage(15);
    }

    public void postMessage16() {
        messageHandler.sendEmptyMessage(16);
    }

    public void postMessage17() {
        messageHandler.sendEmptyMessage(17);
    }

    public void postMessage19() {
        messageHandler.sendEmptyMessage(19);
    }

    public void postMessage20() {
        messageHandler.sendEmptyMessage(20);
    }



    public void postMessage22() {
        messageHandler.sendEmptyMessage(22);
    }

    public void recordStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Example: backgrounded with keepScreenOn acquires the lock; returning to the foreground or
     * turning keepScreenOn off releases it.
     */
    public void updateWakeLock() {
        if ((!foreground) && (keepScreenOn)) {
            acquireWakeLock();
        } else {
            releaseWakeLock();
        }
    }
}
