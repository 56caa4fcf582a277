/*
 * Static helpers for the game: save-file backup to and restore from an external-storage directory,
 * checksum-prefixed files, simple big-endian and string I/O, reflective calls to platform APIs
 * gated by GameLet.instance.sdkVersion, text wrapping and button or gradient drawing, HTTP body
 * reads, and a small parser that turns brace-and-quote text into a SettingsStore. Most methods
 * read GameLet.instance and need it to exist; path helpers prefer the application context and fall
 * back to the activity. Checksummed files flow from the etc-dir temp file through saveTempFile,
 * which writes a 4-byte checksum header, to verifyFileChecksum and openSkippingHeader, which skip
 * or check that header. Backup and restore share one filter chain, so the same files are excluded
 * in both directions. detectDevice must run before the device and version flag getters report
 * anything but false.
 */
package com.nordanix.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.nordanix.android.spacebros.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class FileUtils {
    /**
     * Created on first use by drawGradientRect and reused, so its stroke width, anti-alias flag
     * and colour change with every gradient drawn.
     */
    public static Paint paint = null;
    /**
     * Each filter multiplies RGB by full intensity, which keeps the source colour, and then adds a
     * fixed per-channel offset, clamped, to whatever drawable it is set on.
     */
    public final static LightingColorFilter redFilter = new LightingColorFilter(0x00ffffff, 0x00d38100);
    /**
     * grayFilter is the default that drawButtonBackground applies when it is given no filter.
     */
    public final static LightingColorFilter grayFilter = new LightingColorFilter(0x00ffffff, 0x00a0a0a0);
    public final static LightingColorFilter darkFilter = new LightingColorFilter(0x00ffffff, 0x00464646);
    /**
     * Null until seedRandom runs; randomInRange and randomBelow dereference it directly.
     */
    public static Random random = null;
    public static int expectedFileSize = 100;
    /**
     * Parameter list for reflective lookups of a method taking one int; findIntMethod uses it.
     * intParamTypes holds the same single int type and serves the MotionEvent and View lookups.
     */
    public static final Class[] intParam = new Class[] {int.class};
    public static final Class[] intParamTypes = new Class[] {int.class};
    /**
     * Parameter list for the reflective setProcessPositionEvents call.
     */
    public static final Class[] booleanParamTypes = new Class[] {boolean.class};

    /**
     * Names are matched as path suffixes, not whole names, by backupGameFiles,
     * restoreFilesFromSdCard and hasNoSaveData. The four files that loadRawResources copies into
     * the save dir all appear here, so a save dir holding only those still counts as having no
     * save data.
     */
    public static final String[] excludedFileNames = { "dlstatus.dat", "properties.dat", "backupnotify.dat",
                                                       "events.dat", "events-test.dat", "events_test.dat",
                                                       GameLet.dataFileName, "tapjoy.dat", "debug.txt",
                                                       "messages.txt", "priority.dat", "servers.txt",
                                                       "session.dat", "crashcheck.dat", "alertbin.dat", "alertstr.txt" };

    /**
     * These flags start false and are written only by detectDevice, and deviceFlag also by
     * setDeviceFlag; the getters below just report them.
     */
    private static boolean preAndroid22 = false;
    private static boolean android22Plus = false;
    private static boolean android22OrBelow = false;
    private static boolean deviceDetected = false;
    private static boolean deviceFlag = false;
    private static boolean notSchI500 = false;
    /**
     * Becomes true only at the end of detectDevice, after every version flag has been written.
     */
    public static boolean initialized = false;
    // Set by GameLet.startGameView: the smaller screen side is at least 480 px.
    public static boolean largeScreen = false;
       
    // Returns true when the device lacks distinct (independently tracked) multi-touch points.
    public static boolean hasDistinctMultiTouch()
    {
        // Below API 8, and on any reflection error, the result stays false, so those devices are
        // reported as having distinct multi-touch points.
        boolean ret = false;
        if (GameLet.instance.sdkVersion < 8) // Android 2.2
        {
            GameDebug.logWarning("API level too low to check for distinct(broken, i.e. Nexus One) multi-touch.");
        }
        else
        {
            PackageManager pm = GameLet.instance.getPackageManager();
            try
            {
                Class[] methodParam = new Class[] { Class.forName("java.lang.String") };
                // hasSystemFeature is looked up by reflection; if findMethod returns null, invoke
                // throws and the catch block turns that into false.
                Method method = findMethod("android.content.pm.PackageManager", "hasSystemFeature", methodParam);
                ret = (Boolean)method.invoke(pm, "android.hardware.touchscreen.multitouch.distinct");
                
                GameDebug.logWarning("Distinct Multi touch possible = " + ret);
                // The inversion comes after the log line, so the log shows the feature answer
                // itself rather than the value returned.
                ret = !ret;
            }
            catch (Exception ex)
            {
                GameDebug.logError("Error with determineDistinctMultiTouchPossible", ex);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * False below API 5 and when the reflective call fails; otherwise it is the package manager's
     * answer for the plain multitouch feature.
     */
    public static boolean isMultiTouchSupported()
    {
        boolean ret = false;
        if (GameLet.instance.sdkVersion < 5) // Android 2.0
        {
            GameDebug.logWarning("API level too low for multi-touch.");
        }
        else
        {
            PackageManager pm = GameLet.instance.getPackageManager();
            try
            {
                Class[] methodParam = new Class[] { Class.forName("java.lang.String") };
                Method method = findMethod("android.content.pm.PackageManager", "hasSystemFeature", methodParam);
                ret = (Boolean)method.invoke(pm, "android.hardware.touchscreen.multitouch");

                GameDebug.logWarning("Multi touch possible = " + ret);
            }
            catch (Exception ex)
            {
                GameDebug.logError("Error with determineMultiTouchPossible", ex);
                ret = false;
            }
        }
        return ret;
    }
    
    public final static boolean hasHardKeyboard()
    {
        return GameLet.instance.hardKeyboard;
    }

    public static void hideSoftKeyboard()
    {
        // Does nothing until both the activity and the game view exist, because the window token
        // comes from the view.
        if (GameLet.instance != null && GameView.instance != null)
        {
            InputMethodManager imm = (InputMethodManager)GameLet.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(GameView.instance.getWindowToken(), 0);
        }
    }
    
    public static void showQuitPrompt()
    {
        // findIntMethod looks up quitGameCallback taking a single int on a class in this package;
        // whatever it returns, even null after a failed lookup, becomes the dialog callback.
        showDialog(getString(R.string.app_name),
                   getString(R.string.IDS_QUIT_PROMPT),
                   getString(R.string.IDS_YES),
                   getString(R.string.IDS_NO),
                   findIntMethod("GluCallbacks", "quitGameCallback"));
    }
    
    public static void backupGameFiles()
    {
        // Online-play builds keep no local backup; restoreFilesFromSdCard and both notice dialogs
        // return early under the same setting.
        if (BuildSettings.onlinePlayEnabled) { return; }
    
        File dir = new File(getSaveDir());
        File[] list = dir.listFiles();
        // listFiles returns null when the path is not a readable directory, so both checks guard
        // the copy loop.
        if (!dir.isDirectory() || list == null)
        {
            GameDebug.logWarning("No game files to back up.");
            return;
        }
    
        // Creates the external directories first so getSdBackupDir can find one; its boolean is
        // not read, and the null test below covers a failure.
        prepareSdDirs();
    
        File sdDir = FileUtils.getSdBackupDir();
        if (sdDir == null)
        {
            GameDebug.logWarning("Error: Could not determine SD card dir.");
            return;
        }

        // With a trailing slash each file name can be appended directly to form the target path.
        String backupPath = sdDir.getAbsolutePath();
        backupPath = withTrailingSlash(backupPath);
    
        // A file is copied only if it passes four filters in turn: not an excluded name, not a
        // special resource, not a credential file, and not rejected by shouldSkipBackup for size,
        // .png name or being a directory.
        for (int i = 0; i < list.length; i++)
        {
            boolean skip = false;

            for (int j = 0; j < excludedFileNames.length; j++)
            {
                if (list[i].getAbsolutePath().endsWith(excludedFileNames[j]))
                {
                    GameDebug.logWarning("Backup: Skipping file: " + excludedFileNames[j]);
                    skip = true;
                    break;
                }
            }

            // specialFiles may be null and is guarded; the excluded and credential lists are read
            // without a null check.
            if (GameLet.specialFiles != null)
            {
                for (int j = 0; j < GameLet.specialFiles.length; j++)
                {
                    if (list[i].getAbsolutePath().endsWith(GameLet.specialFiles[j]))
                    {
                        GameDebug.logWarning("Backup: Skipping special res file: " + GameLet.specialFiles[j]);
                        skip = true;
                        break;
                    }
                }
            }

            for (int j = 0; j < FacebookConnect.credentialFiles.length; j++)
            {
                if (list[i].getAbsolutePath().endsWith(FacebookConnect.credentialFiles[j]))
                {
                    GameDebug.logWarning("Backup: Skipping NGS file: " + FacebookConnect.credentialFiles[j]);
                    skip = true;
                    break;
                }
            }

            if (skip)
                continue;

            // Passing true makes shouldSkipBackup log why each rejected file is skipped.
            if (shouldSkipBackup(list[i], true))
                continue;
        
            // Only the file name is kept, so the backup dir is flat; directories never reach this
            // point.
            String fileName = FileUtils.getFileName(list[i].getAbsolutePath());
            // A failed copy is logged inside copyFile, and the loop moves on to the next file.
            FileUtils.copyFile(list[i], new File(backupPath + fileName));
        }
    }
    
    // returns true if files were restored
    public static boolean restoreFilesFromSdCard()
    {
        if (BuildSettings.onlinePlayEnabled) { return false; }
        GameDebug.logWarning("~~restoreFilesFromSDCard");
        
        // Restoring only when the save dir holds nothing worth keeping means a backup never
        // overwrites live progress.
        if (!hasNoSaveData())
            return false; // There is save data already, nothing to restore.

        GameDebug.logWarning("Data dir is empty. Restoring SD card backup. (if applicable)");
        
        File backupDir = getSdBackupDir();
        if (backupDir == null)
        {
            GameDebug.logWarning("Error: Could not determine SD card dir.");
            return false;
        }
        
        File[] list = backupDir.listFiles();
        if (list == null)
        {
            GameDebug.logWarning("No files to back up.");
            return false;
        }

        boolean ret = false;
        String saveDir = getSaveDir();
        saveDir = FileUtils.withTrailingSlash(saveDir);

        File saveDirFile = new File(saveDir);
        if (saveDirFile.exists() == false)
        {
            // mkdir creates a single level; getSaveDir's getDir call normally creates this
            // directory already.
            saveDirFile.mkdir();
        }
        
        // The same filters as in backupGameFiles apply, so files stored in the backup dir under an
        // excluded, special or credential name, or too large, are never copied back.
        for (int i = 0; i < list.length; i++)
        {
            boolean skip = false;

            for (int j = 0; j < excludedFileNames.length; j++)
            {
                if (list[i].getAbsolutePath().endsWith(excludedFileNames[j]))
                {
                    GameDebug.logWarning("Restore: Skipping file: " + excludedFileNames[j] + " (us3r h4x0r phail?)");
                    skip = true;
                    break;
                }
            }
            
            if (GameLet.specialFiles != null)
            {
                for (int j = 0; j < GameLet.specialFiles.length; j++)
                {
                    if (list[i].getAbsolutePath().endsWith(GameLet.specialFiles[j]))
                    {
                        GameDebug.logWarning("Restore: Skipping file: " + GameLet.specialFiles[j]);
                        skip = true;
                        break;
                    }
                }
            }

            for (int j = 0; j < FacebookConnect.credentialFiles.length; j++)
            {
                if (list[i].getAbsolutePath().endsWith(FacebookConnect.credentialFiles[j]))
                {
                    GameDebug.logWarning("Restore: Skipping NGS file: " + FacebookConnect.credentialFiles[j]);
                    skip = true;
                    break;
                }
            }
            
            if (skip)
                continue;
            
            if (shouldSkipBackup(list[i], true))
                continue;
            
            String fileName = FileUtils.getFileName(list[i].getAbsolutePath());
            FileUtils.copyFile(list[i], new File(saveDir + fileName));

            // we restored at least one file
            ret = true;
        }

        // True once any file has reached the copy step during this call.
        return ret;
    }
    
    // Returns true when the local save dir is missing, empty, or holds only files that are never backed up.
    public static boolean hasNoSaveData()
    {
        File saveDir = new File(getSaveDir());
    
        if (saveDir.isDirectory() == false)
        {
            GameDebug.logWarning("Local save dir doesn't exist.");
            return true;
        }
        
        File[] list = saveDir.listFiles();
        if (list == null || list.length == 0)
        {
            GameDebug.logWarning("Local save dir has no files.");
            return true;
        }
        
        // Count the files that would be skipped by a backup.
        int skippedFiles = 0;
        // Example: a save dir holding properties.dat, events.dat and one 200 KB file counts three
        // skippable files out of three, so the result is true; adding one small save file makes it
        // false. Special and credential files are not treated as skippable here, so one of them
        // alone makes the result false.
        for (int i = 0; i < list.length; i++)
        {
            // false keeps shouldSkipBackup from logging during this check.
            if (shouldSkipBackup(list[i], false) == false)
            {
                for (int j = 0; j < excludedFileNames.length; j++)
                {
                    if (list[i].getAbsolutePath().endsWith(excludedFileNames[j]))
                    {
                        skippedFiles++;
                        break;
                    }
                }
            }
            else
            {
                skippedFiles++;
            }
        }
        
        return skippedFiles == list.length;
    }
    
    private static void writeBackupNoticeFlag()
    {
        // A file of exactly one byte is the flag; a missing file, an empty file or any other
        // length counts as not yet written.
        File noticeFlagFile = new File(withTrailingSlash(getSaveDir()) + "backupnotify.dat");
        if (noticeFlagFile.exists() && noticeFlagFile.length() == 1)
            return;
        
        try
        {
            // Opening with append false truncates, so a stale file of another length ends up
            // exactly one byte long.
            FileOutputStream fos = new FileOutputStream(noticeFlagFile, false);
            fos.write(1);
            fos.close();
        }
        catch (Exception ex)
        {
            GameDebug.logError("Cannot write the one byte file backupnotify.dat. That's not good.", ex);
        }
    }
    
    public static void showBackupDisclosure()
    {
        if (BuildSettings.onlinePlayEnabled) { return; }
        // Same flag test as writeBackupNoticeFlag, so the disclosure appears once per save dir;
        // showRestoreNotice also sets the flag, which suppresses it afterwards.
        File noticeFlagFile = new File(withTrailingSlash(FileUtils.getSaveDir()) + "backupnotify.dat");
        if (noticeFlagFile.exists() && noticeFlagFile.length() == 1)
            return;
        
        // The format string receives the app name twice and then the backup path; the null title
        // becomes the app name inside showDialog.
        showDialog(null, 
                   String.format(getString(R.string.IDS_BACKUP_DISCLOSURE), 
                                 getString(R.string.app_name), 
                                 FileUtils.getString(R.string.app_name),
                                 "/sdcard/glu/spacebros"),
                   getString(R.string.IDS_OK));
        // The flag is written right after the dialog is requested, not when the user dismisses it.
        writeBackupNoticeFlag();
    }
    
    public static void showRestoreNotice()
    {
        if (BuildSettings.onlinePlayEnabled) { return; }
        // Shown on every call with no flag check; the flag is still written afterwards so the
        // backup disclosure does not follow.
        showDialog(null, 
                   String.format(getString(R.string.IDS_RESTORE_OCCURED),
                                 getString(R.string.app_name)),
                   getString(R.string.IDS_OK));
        writeBackupNoticeFlag();
    }

    /**
     * The getters below only report flags written by detectDevice or setDeviceFlag; before
     * detectDevice runs every one of them reads false.
     */
    public static boolean getPreAndroid22()
    {
        return preAndroid22;
    }
    
    public static boolean getAndroid22Plus()
    {
        return android22Plus;
    }
    
    public static boolean getAndroid22OrBelow()
    {
        return android22OrBelow;
    }
    
    public static boolean getDeviceDetected()
    {
        return deviceDetected;
    }
    
    public static boolean getDeviceFlag()
    {
        return deviceFlag;
    }

    // The native side sets the flag through systemEvent 5 (NativeBridgeState.deviceSettings).
    public static void setDeviceFlag(boolean flag)
    {
        deviceFlag = flag;
    }

    public static boolean getNotSchI500()
    {
        return notSchI500;
    }

    public static boolean getInitialized()
    {
        return initialized;
    }

    public static File getTempVideoFile()
    {
        // getExternalFilesDir creates the directory chain, so this returns null when external
        // storage cannot hold it.
        File baseDir = getExternalFilesDir();
        if (baseDir == null)
            return null;

        String path = baseDir.getAbsolutePath();
        path = withTrailingSlash(path);
        return new File(path + "tmp.3gp");
    }

    public static final int getDefaultDensity()
    {
        return DisplayMetrics.DENSITY_DEFAULT;
    }

    public static void loadWakeLockState()
    {
        // The wake lock choice persists as a one-byte file named wl in the etc dir, written by
        // writeWakeLockFile.
        File f = new File(FileUtils.getEtcDir() + "wl");

        if (f.exists() == false)
        {
            GameLet.instance.keepScreenOn = true; // keep screen on by default
            return;
        }

        try
        {
            FileInputStream fis = new FileInputStream(f);
            // readBoolean treats only the byte 1 as true, so a zero byte or an empty file gives
            // false rather than the default.
            GameLet.instance.keepScreenOn = FileUtils.readBoolean(fis);
            fis.close();
        }
        catch (Exception ex)
        {
            GameDebug.logError("Failed to read wake lock file.", ex);
            GameLet.instance.keepScreenOn = true; // keep screen on by default
        }
    }

    public static boolean isWakeLock()
    {
        return GameLet.instance.keepScreenOn;
    }

    public static boolean isWifiConnected()
    {
        ConnectivityManager cm = (ConnectivityManager)GameLet.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, which counts as not on
        // Wi-Fi.
        if (active == null)
            return false;
        
        GameDebug.logWarning("WiFi check, " + active.getType() + " ?= " + ConnectivityManager.TYPE_WIFI);
        return active.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager)GameLet.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true whenever the connectivity manager reports any active network.
        NetworkInfo active = cm.getActiveNetworkInfo();
        if (active == null)
            return false;
        return true;
    }

    public static boolean isOnLte()
    {
        TelephonyManager tm = (TelephonyManager)GameLet.instance.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkType is read on every version; below API 11 the result is only logged as
        // doubtful, and the comparison below still runs.
        int networkType = tm.getNetworkType();
        if (GameLet.instance.sdkVersion < 11) // Android 3.0
        {
            GameDebug.logWarning("Probably cannot determine if device is on 4G LTE: On android OS below 3.0. Network type: " + networkType);
        }
        return networkType == TelephonyManager.NETWORK_TYPE_LTE; // 13
    }

    private static void writeWakeLockFile()
    {
        File f = new File(FileUtils.getEtcDir() + "wl");

        try
        {
            // Truncates and writes one byte, 1 or 0, which loadWakeLockState reads back.
            FileOutputStream fos = new FileOutputStream(f, false);
            FileUtils.writeBoolean(fos, GameLet.instance.keepScreenOn);
            fos.close();
        }
        catch (Exception ex)
        {
            GameDebug.logError("Failed to write wake lock file.", ex);
        }
    }

    public static void setWakeLock(boolean keepScreenOn)
    {
        // The field is set first because writeWakeLockFile reads it; updateWakeLock then applies
        // the new value.
        GameLet.instance.keepScreenOn = keepScreenOn;
        writeWakeLockFile();
        GameLet.instance.updateWakeLock();
    }

    public static float measureTextWidth(String text, Paint paint)
    {
        float len = paint.measureText(text);
        return len;
    }
    
    // converts a float to a 16.16 fixed-point value
    public static int floatToFixed(float f)
    {
        // Example: 1.5f becomes 98304, that is 0x18000; the cast truncates toward zero, so
        // -0.00001f gives 0.
        int val = (int)(f * (1 << 16));
        return val;
    }
    
    /**
     * fraction is out of 128: each RGB channel is multiplied and shifted right 7 bits, and alpha
     * is dropped. Example: 0x00FF8040 with fraction 64 gives 0x007F4020; with 128 every channel is
     * unchanged.
     */
    public final static int scaleColor(int color, int fraction)
    {
        return  ((((color & 0x00FF0000) >> 16) * fraction) >> 7) << 16 |
                ((((color & 0x0000FF00) >>  8) * fraction) >> 7) <<  8 |
                ((((color & 0x000000FF)      ) * fraction) >> 7);
    }

    // Scales all four channels, alpha included.
    public final static int scaleColorWithAlpha(int color, int fraction)
    {
        // The alpha channel uses >>> so a set top bit is not sign-extended before the multiply;
        // alpha 0xFF at fraction 64 becomes 0x7F.
        return  ((((color & 0xFF000000) >>> 24) * fraction) >> 7) << 24 |
                ((((color & 0x00FF0000) >> 16) * fraction) >> 7) << 16 |
                ((((color & 0x0000FF00) >>  8) * fraction) >> 7) <<  8 |
                ((((color & 0x000000FF)      ) * fraction) >> 7);
    }

    // Blends c1 into c2 as val goes from minVal to maxVal. Input alpha is ignored; the result is fully opaque.
    public static int interpolateColor(int val, int minVal, int maxVal, int c1, int c2)
    {
        // frac runs from 0 at minVal to 128 at maxVal; val 25 in 0..100 gives (25 << 7) / 100 =
        // 32, so c1 is weighted 96 and c2 32. maxVal must differ from minVal.
        int frac = ((val - minVal) << 7) / (maxVal - minVal);
        // scaleColor clears alpha, so subtracting 0x01000000 wraps the top byte to 0xFF; per
        // channel the two weighted parts sum to at most 255, so adding them leaves that alpha byte
        // intact.
        return (scaleColor(c1, 128 - frac) - 0x01000000) + scaleColor(c2, frac);
    }

    // Blends c1 into c2 as val goes from minVal to maxVal, alpha included.
    public static int interpolateColorWithAlpha(int val, int minVal, int maxVal, int c1, int c2)
    {
        // Alpha blends like the colour channels; frac is computed exactly as in interpolateColor.
        int frac = ((val - minVal) << 7) / (maxVal - minVal);
        return scaleColorWithAlpha(c2, frac) + scaleColorWithAlpha(c1, 128 - frac);
    }
    
    public static int getReflectedNavigationHidden(Configuration config)
    {
        int ret = 0;
        // Reads Configuration.navigationHidden by reflection from API 5 on; earlier versions and
        // failed lookups give 0, since a null Field makes getInt throw into the catch.
        if (GameLet.instance.sdkVersion < 5)
        {
            // returns 0
        }
        else
        {
            try
            {
                Field field = findField("android.content.res.Configuration", "navigationHidden");
                ret = field.getInt(config);
            }
            catch (Exception ex)
            {
                GameDebug.logError("Error with reflectedConfigurationNavigationHidden", ex);
                ret = 0;
            }
        }
        return ret;
    }

    public static int getPointerCount(MotionEvent event)
    {
        // Returns 0 below API 5 or on failure, so a caller looping up to this count sees no
        // pointers at all.
        int ret = 0;
        if (GameLet.instance.sdkVersion < 5) // Android 2.0
        {
            GameDebug.logWarning("API level too low for getPointerCount()");
        }
        else
        {
            try
            {
                Method method = findMethod("android.view.MotionEvent", "getPointerCount", null);
                ret = (Integer)method.invoke(event);
            }
            catch (Exception ex)
            {
                GameDebug.logError("Error with reflectedMotionEventGetPointerCount", ex);
                ret = 0;
            }
        }
        return ret;
    }

    public static int getPointerId(MotionEvent event, int pointerIndex)
    {
        int ret = 0;
        if (GameLet.instance.sdkVersion < 5) // Android 2.0
        {
            GameDebug.logWarning("API level too low for getPointerId()");
        }
        else
        {
            try
            {
                Method method = findMethod("android.view.MotionEvent", "getPointerId", intParamTypes);
                // The index is boxed to match the single int parameter; an index out of range
                // surfaces as an invocation error and yields id 0.
                ret = (Integer)method.invoke(event, new Integer(pointerIndex));
            }
            catch (Exception ex)
            {
                GameDebug.logError("Error with reflectedMotionEventGetPointerId", ex);
                ret = 0;
            }
        }
        return ret;
    }

    public static int getSystemUiVisibility(View view)
    {
        // 8 is returned below API 11 and whenever the reflective call fails.
        int res = 8;
        if (GameLet.instance.sdkVersion < 11) // Android 3.0
        {
            // returns the default
        }
        else
        {
            try
            {
                Method method = FileUtils.findMethod("android.view.View", "getSystemUiVisibility", null);
                res = (Integer)method.invoke(view);
            }
            catch (Exception ex)
            {
                GameDebug.logError("Error with reflectedViewGetSystemUiVisibility", ex);
                res = 8;
            }
        }
        return res;
    }
    
    // Reads the content-length header; returns 0 if it is missing or unreadable.
    public static int getContentLength(HttpURLConnection connection)
    {
        return getContentLength(connection, true);
    }
    
    /**
     * Header names are looked up in lower case only; any exception while reading headers is
     * swallowed, giving 0 just like a missing header.
     */
    public static int getContentLength(HttpURLConnection connection, boolean logging)
    {
        try
        {
            Map<String, List<String>> headers = connection.getHeaderFields();
            if (logging == true)
                GameDebug.logMap("Header fields", headers);
            List<String> contentLengths = headers.get("content-length");
            if (contentLengths != null && contentLengths.size() > 0)
            {
                try
                {
                    // Only the first value is parsed; "1048576" gives 1048576, while a non-numeric
                    // value is logged and falls through to 0.
                    return Integer.parseInt(contentLengths.get(0));
                } 
                catch (Exception ex)
                {
                    GameDebug.logError("Couldn't get content-length, but the property exists.", ex);
                }
            }
        }
        catch (Exception ex)
        {
        }
        return 0; // content-length wasn't found or isn't readable
    }
    
    /**
     * The sum wraps silently on int overflow.
     */
    public static int sumArray(int[] array)
    {
        int sum = 0;
        for (int i = 0; i < array.length; i++)
        {
            sum += array[i];
        }
        return sum;
    }
    
    public static long readLong(FileInputStream fis) throws IOException
    {
        // Reads eight bytes big-endian, matching writeLong; each byte is widened to long before
        // shifting so shifts of 32 or more are not reduced modulo 32.
        return ((((long)fis.read() << 56)) | 
                (((long)fis.read() << 48)) | 
                (((long)fis.read() << 40)) | 
                (((long)fis.read() << 32)) | 
                (((long)fis.read() << 24)) | 
                (((long)fis.read() << 16)) | 
                (((long)fis.read() <<  8)) |
                (((long)fis.read())));
    }
    
    public static MotionEvent createMotionEvent(int action, int x, int y)
    {
        // Builds a synthetic event at the given point with meta state 0; the caller owns the
        // obtained event.
        return MotionEvent.obtain(20L, System.currentTimeMillis(), action, x, y, 0);
    }
    
    // opens file and skips header
    public static FileInputStream openSkippingHeader(File file) throws IOException
    {
        // The four skipped bytes are the checksum header that saveTempFile writes, so reads start
        // at the payload.
        FileInputStream fis = new FileInputStream(file);
        fis.skip(4); // skips header
        return fis;
    }

    public static String getBaseVersion() throws PackageManager.NameNotFoundException
    {
        String v = GameLet.instance.getPackageManager().getPackageInfo(GameLet.instance.getPackageName(), -1).versionName;
        GameDebug.logWarning("Base version string: " + v);
        if (v.length() == 0)
            return "";
        char testVc[] = v.toCharArray();
        int i;

        // Keeps the leading run of digits and dots: "2.1.0b" gives "2.1.0", and a name starting
        // with a letter such as "v2" gives an empty string.
        for (i = 0; i < testVc.length; i++)
        {
            if (testVc[i] == '.' || (testVc[i] >= '0' && testVc[i] <= '9'))
            {
            }
            else
            {
                break;
            }
        }
        if (i == 0)
            return "";
        else
            v = v.substring(0, i);

        return v;
    }
    
    public static String formatHex(int n)
    {
        // Pads to eight hex digits: 255 gives "0x000000ff" and -1 gives "0xffffffff".
        String s = Integer.toHexString(n);
        while (s.length() < 8)
            s = "0" + s;
        s = "0x" + s;
        return s;
    }
    
    public static String formatWithCommas(long n)
    {
        // Narrows the value to int and delegates the grouping to the int version.
        return formatWithCommas((int)n);
    }
    
    public static String toJson(SettingsStore mh)
    {
        try
        {
            // Builds one line such as { "a": 1, "b": "x" }; nested stores recurse, and list
            // elements are each cast to SettingsStore and written as objects.
            StringBuilder sb = new StringBuilder();
            sb.append("{ ");
            
            Vector keys = mh.keys();
            for (int i = 0; i < keys.size(); i++)
            {
                String key = (String)keys.elementAt(i);
                if (mh.hasInt(key))
                {
                    sb.append("\"" + key + "\": " + mh.getInt(key));
                }
                else if (mh.hasString(key))
                {
                    // String values are written between quotes exactly as stored.
                    sb.append("\"" + key + "\": \"" + mh.getString(key) + "\"");
                }
                else if (mh.hasStore(key))
                {
                    sb.append("\"" + key + "\": " + toJson(mh.getStore(key)));
                }
                else if (mh.hasList(key))
                {
                    sb.append("\"" + key + "\": ");
                    sb.append("[ ");
                    Vector list = mh.getList(key);
                    for (int j = 0; j < list.size(); j++)
                    {
                        String str = toJson((SettingsStore)list.elementAt(j));
                        sb.append(str);
                        if (j != list.size() - 1)
                            sb.append(", ");
                    }
                    sb.append(" ]");
                }
                else
                {
                    // A key that is not an int, string, store or list is logged and left out;
                    // continue also skips its separator.
                    GameDebug.logWarning("Unknown object mixedhash->json: " + key);
                    continue;
                }
                        
                if (i != keys.size() - 1)
                {
                    sb.append(", ");
                }
            }
            
            sb.append(" }");
            
            return sb.toString();
        }
        catch (Exception ex)
        {
            // Any failure, such as a list element that is not a store, yields "{ }" instead of a
            // partial text.
            GameDebug.logError("Failed to parse mixed hash as JSON.", ex);
        }
        
        return "{ }";
    }
    
    // Reads one trimmed line; returns null at end of file when nothing was read.
    public static String readLine(FileReader fr) throws IOException
    {
        // Reads char by char up to '\n', and trim removes a trailing '\r'. An empty line returns
        // "", and only end of file with nothing read returns null, which ends loops such as the
        // one in loadProperties.
        StringBuffer sb = new StringBuffer("");
        while (true)
        {
            int ch = fr.read();
            if (ch == -1)
            {
                if (sb.toString().equals(""))
                    return null;
                return sb.toString().trim();
            }
            if (ch == '\n')
                break;
            sb.append((char)ch);
        }
        return sb.toString().trim();
    }

    /**
     * String.replace already replaces every occurrence; the loop then searches only past the
     * inserted text. Example: "/sdcard/x" with "/sdcard/" to "/sdcard/sd/" gives "/sdcard/sd/x",
     * and the next search starts at index 11, finds nothing, and stops.
     */
    public static String replaceAll(String str, String lookFor, String replaceWith)
    {
        String str2 = str;
        int i = 0;
        int index;
        while ((index = str2.indexOf(lookFor, i)) != -1)
        {
            str2 = str2.replace(lookFor, replaceWith);
            i = index + replaceWith.length();
        }
        return str2;
    }

    public static String bytesToHexAt(byte[] array, int atIndex)
    {
        // Needs four bytes from atIndex; null or shorter arrays give "invalid". Bytes are masked
        // to 0..255 before shifting and the hex is not zero-padded: {0, 0, 1, 2} gives "0x102".
        if (array == null || array.length <= atIndex + 3)
            return "invalid";
        int val = ((((int)array[atIndex] & 0xFF) << 24) 
                 | (((int)array[atIndex + 1] & 0xFF) << 16) 
                 | (((int)array[atIndex + 2] & 0xFF) << 8) 
                 | (((int)array[atIndex + 3] & 0xFF) << 0));
        return ("0x" + Integer.toHexString(val));
    }
    
    // Unqualified class names are looked up in com.nordanix.android.
    public static Method findMethod(String className, String method, Class[] params)
    {
        Method result = null;
        try
        {
            // A class name with no dot is taken from this package, so "GameView" becomes
            // com.nordanix.android.GameView. Null is returned on failure, and callers that invoke
            // it then hit an exception inside their own catch blocks.
            String fullName = (className.indexOf(".") == -1 ? "com.nordanix.android." : "") + className;
            Class reflectedClass = Class.forName(fullName);
            // getMethod finds public methods, inherited ones included; null params means a method
            // with no parameters.
            result = reflectedClass.getMethod(method, params);
        }
        catch (ClassNotFoundException ex)
        {
            GameDebug.logError("Error getting method (class): " + className + "." + method + "()", ex);
        }
        catch (NoSuchMethodException ex)
        {
            GameDebug.logError("Error getting method (method): " + className + "." + method + "()", ex);
        }
        return result;
    }
    
    public static Vector wrapText(String text, int maxLineWidth, Paint paint)
    {
        // 99999999 acts as no height limit, so the text size is never reduced by this overload.
        return wrapText(text, maxLineWidth, paint, 99999999);
    }
    
    public static Vector wrapText(String text, int maxLineWidth, Paint paint, int maxHeight)
    {
        // A null output vector lets wrapLines allocate a new one.
        return wrapTextScaled(text, maxLineWidth, paint, maxHeight, null);
    }
    
    // Wraps text, shrinking the paint's text size until the lines fit in maxHeight.
    public static Vector wrapTextScaled(String text, int maxLineWidth, Paint paint, int maxHeight, Vector vctOut)
    {
        if (vctOut == null)
            vctOut = null;
        do
        {
            // Each pass rewraps the whole text at the current text size into vctOut.
            vctOut = wrapLines(text, maxLineWidth, paint, vctOut);
            // Height is estimated as line count times text size: 5 lines at size 20 is 100, and
            // against a maxHeight of 90 the size drops to 18 and the text is wrapped again.
            float actualHeight = vctOut.size() * paint.getTextSize();
            if (actualHeight > maxHeight) // text exceeds max height
            {
                // At size 6 or below the loop stops and returns lines that still overflow. The
                // Paint passed in keeps any reduced size, so the caller sees the change.
                if (paint.getTextSize() <= 6)
                {
                    GameDebug.logWarning("Warning: Cannot scale down wrapped text -- already down to size 6 or below. Your text will not fit.");
                    GameDebug.logWarning(text);
                    break;// we can't scale it down any more than this!
                }
                
                if (paint.getTextSize() > 12) // only scale down by 2.0 if we're over font size 12
                    paint.setTextSize(paint.getTextSize() - 2.0f);
                else
                    paint.setTextSize(paint.getTextSize() - 1.0f);
                vctOut.removeAllElements(); // wrap again from scratch at the smaller size
            }
            else
                break;
        }
        while (true);
        return vctOut;
    }

    private static Vector wrapLines(String text, int maxLineWidth, Paint paint, Vector vctOut)
    {
        // Each paragraph from the newline split is cut into words at spaces, with a "\n" marker
        // between paragraphs; consecutive spaces produce empty words.
        Vector lines = split(text, "\n");
        Vector words = new Vector();
        
        for (int i1 = 0; i1 < lines.size(); i1++)
        {
            split((String)lines.elementAt(i1), " ", words);
            if (i1 + 1 != lines.size()) // don't add paragraph signals on last elements
                words.addElement("\n");
        }
        
        if (vctOut == null)
            vctOut = new Vector();

        int i = 0;
        // Lines are filled greedily: words are added while the running width fits, and a new line
        // starts at the first word that does not.
        float maxWidth = 1.0f * maxLineWidth;
        while (i < words.size())
        {
            float totalW = 0;
            String wrappedStr = "";
            int wordsUsed = 0;
            while (i < words.size())
            {
                // Pre-emptively break wrapped string when we hit a \n character
                if (((String)words.elementAt(i)).equals("\n"))
                {
                    i++;
                    break;
                }
                // Each word after the first is measured with one space appended to stand in for
                // its separator; the first word on a line is measured alone.
                float newW = measureTextWidth((String)words.elementAt(i) + (wordsUsed == 0 ? "" : " "), paint);
                if (totalW + newW > maxWidth && wordsUsed > 0) // wordsUsed>0 to prevent infinite looping in case the new word is > max width
                {
                    break;
                }
                
                if (!(newW <= maxWidth)) // can we fit the whole word in the line?
                {
                    // No: split the word where the first part still fits, and insert both parts.
                    String word = (String)words.elementAt(i);
                    // The first cut guesses the fitting share by width ratio: a 10-char word 250
                    // wide with maxWidth 100 starts at index 4, then shrinks one char at a time
                    // until the prefix fits or one char is left.
                    int index = (int)(word.length() * (maxWidth / newW));
                    if (index < 1) index = 1;
                    while (index != 1 && measureTextWidth(word.substring(0, index), paint) > maxWidth)
                    {
                        index--;
                    }
                    // The prefix is inserted at i and the remainder takes i + 1. totalW then grows
                    // by the full word width, so the remainder always starts the next line.
                    words.insertElementAt(word.substring(0, index), i);
                    words.setElementAt(word.substring(index), i + 1);
                }
                
                totalW += newW;
                wrappedStr += (wordsUsed == 0 ? "" : " ") + (String)words.elementAt(i);
                wordsUsed++;
                
                i++;
            }
            // A line ended by a paragraph marker is added even when empty, so blank lines in the
            // text are kept, as in "a\n\nb".
            vctOut.addElement(wrappedStr);
        }

        return vctOut;
    }
    
    /**
     * Results are appended to splitInto rather than replacing its contents, which lets wrapLines
     * gather the words of every paragraph into one vector. Example: "a,,b" split at "," gives "a",
     * "" and "b"; the tail is always added, so an empty string gives one empty element.
     */
    public static Vector split(String toSplit, String splitAt, Vector splitInto)
    {
        if (splitInto == null)
            splitInto = new Vector();
        int lastIndex = 0;
        // Starting at minus the separator length makes the first search begin at index 0.
        int index = 0 - splitAt.length();
        while ((index = toSplit.indexOf(splitAt, index + splitAt.length())) != -1)
        {
            splitInto.addElement(toSplit.substring(lastIndex, index));
            lastIndex = index + splitAt.length();
        }
        splitInto.addElement(toSplit.substring(lastIndex));
        return splitInto;
    }
    public static Vector split(String toSplit, String splitAt)
    {
        return split(toSplit, splitAt, null);
    }

    public static void copyRawResource(int resID, String outputFile)
    {
        copyRawResource(resID, outputFile, false);
    }
    
    public static void copyRawResource(int resID, String outputFile, boolean absolute)
    {
        try
        {
            GameDebug.logWarning("Copying raw resource: " + FileUtils.formatHex(resID) + "   to " + outputFile);
            // The application context is preferred with the activity as fallback, so the copy can
            // run when only one of them exists.
            Context c = GluApplication.instance;
            if (c == null)
                c = GameLet.instance;
            byte[] buffer = new byte[8192];
            int processed = 0;
            InputStream is = c.getResources().openRawResource(resID);
            File outputFile2 = absolute ? new File(outputFile) : FileUtils.getSaveFile(outputFile); // relative names go to the save dir
            FileOutputStream fos = new FileOutputStream(outputFile2, false);
            // Copies in 8 KB chunks; the output was opened with truncation, so repeated calls
            // overwrite the earlier file.
            while ((processed = is.read(buffer)) != -1)
            {
                if (processed > 0)
                {
                    fos.write(buffer, 0, processed);
                }
            }
            fos.close();
            is.close();
        }
        catch (Exception ex)
        {            
            // A failure is only logged; the method returns normally either way.
            GameDebug.logError("Error: Could not copy file: " + outputFile, ex);
        }
    }
    
    /**
     * requestWindowFeature must run before the activity sets its content, so this belongs early in
     * activity creation.
     */
    public static void setupFullscreen(Activity a)
    {
        // Fullscreen, etc.
        a.requestWindowFeature(Window.FEATURE_NO_TITLE);
        a.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                               WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        // On API 11 and above the fullscreen flags just set are cleared again, and the status bar
        // is hidden instead through the system UI visibility call in prepareViewGroup.
        if (GameLet.instance.sdkVersion >= 11) // Android 3.0
        {
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                                     | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                     | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
    }

    public static final int getScreenWidth()
    {
        return GameLet.instance.screenWidth;
    }

    public static final int getScreenHeight()
    {
        return GameLet.instance.screenHeight;
    }

    public static boolean isDialogShowing()
    {
        // False while no dialog has been created.
        return GameLet.instance.dialog != null && GameLet.instance.dialog.isShowing();
    }
    
    public static void seedRandom()
    {
        // Must run before randomInRange or randomBelow; calling it again replaces the generator.
        random = new Random(System.currentTimeMillis());
    }

    /**
     * Draws a three-part button: a left cap, middle pieces repeated across, and a right cap. The
     * drawables come from the shared getDrawable cache, so the colour filter set here stays on
     * them for every later draw.
     */
    private static void drawButtonBackground(Canvas c, Rect buttonRect, ColorFilter colorFilter)
    {
        // -- draw button
        Drawable l = getDrawable(R.drawable.buttonl);
        Drawable m = getDrawable(R.drawable.buttonc);
        Drawable r = getDrawable(R.drawable.buttonr);
        
        if (colorFilter == null)
            colorFilter = FileUtils.grayFilter;
        l.setColorFilter(colorFilter);
        m.setColorFilter(colorFilter);
        r.setColorFilter(colorFilter);
        
        // -- scale the caps to the button height
        float scalar = (float)(buttonRect.bottom - buttonRect.top) / l.getIntrinsicHeight();
        // Caps are scaled uniformly to the rect height; lw, the scaled cap width, is also the
        // width of each middle piece.
        int lw = (int)(l.getIntrinsicWidth() * scalar);
        int lh = (int)(l.getIntrinsicHeight() * scalar);
        
        // Middle pieces advance three quarters of lw so neighbours overlap by a quarter. Example:
        // lw 40 in a rect from 0 to 200 gives drawStep 30 and missingPixels 10, middle pieces at
        // 40, 70, 100 and 130, and the right cap over 160..200.
        int drawStep = lw - (lw >> 2);
        int missingPixels = lw - drawStep;// this.lw * 0.25f

        drawDrawableRegion(c, l, buttonRect.left, buttonRect.top, buttonRect.left + lw, buttonRect.bottom);
        
        for (int x = buttonRect.left + lw; x + lw + missingPixels < buttonRect.right; x += drawStep)
            drawDrawableRegion(c, m, x, buttonRect.top, x + lw, buttonRect.bottom);
        drawDrawableRegion(c, r, buttonRect.right - lw, buttonRect.top, buttonRect.right, buttonRect.bottom);
    }

    public static void drawCenteredIcon(Canvas c, Rect buttonRect, ColorFilter colorFilter, Drawable d)
    {
        drawButtonBackground(c, buttonRect, colorFilter);
        
        // -- draw texture
        float scalar = Math.min((float)(buttonRect.bottom - buttonRect.top) / d.getIntrinsicHeight() * 0.85f,
                                (float)(buttonRect.right - buttonRect.left) / d.getIntrinsicWidth() * 0.85f);
        // The icon keeps its aspect ratio, fills at most 85% of the rect in the tighter direction,
        // and is centred using integer halves.
        int tw = (int)(d.getIntrinsicWidth() * scalar);
        int th = (int)(d.getIntrinsicHeight() * scalar);
        int containerCenterX = (buttonRect.right + buttonRect.left) >> 1;
        int containerCenterY = (buttonRect.bottom + buttonRect.top) >> 1;
        drawDrawableRegion(c, d, containerCenterX - (tw >> 1), containerCenterY - (th >> 1), containerCenterX - (tw >> 1) + tw, containerCenterY - (th >> 1) + th);
    }

    public static void drawCenteredText(Canvas c, Rect buttonRect, ColorFilter colorFilter, String text, Paint p)
    {
        drawButtonBackground(c, buttonRect, colorFilter);
        // x is the rect's horizontal centre, which centres the text only with a centre-aligned
        // Paint; the baseline sits half a text size below the vertical centre.
        c.drawText(text, buttonRect.left + ((buttonRect.right - buttonRect.left) >> 1), buttonRect.top + ((buttonRect.bottom - buttonRect.top) >> 1) + p.getTextSize() / 2.0f, p);
    }

    public static void drawCenteredLines(Canvas c, Rect buttonRect, ColorFilter colorFilter, Vector text, Paint p)
    {
        drawButtonBackground(c, buttonRect, colorFilter);
        
        float h = p.getTextSize();
        int lines = text.size();
        // The first baseline is half a text size below the centre and each further line one text
        // size lower, so the block grows downward from the centre.
        float y = buttonRect.top + ((buttonRect.bottom - buttonRect.top) / 2);
        for (int i = 0; i < lines; i++)
        {
            c.drawText((String)text.elementAt(i), buttonRect.left + ((buttonRect.right - buttonRect.left) / 2), i * h + y + (h / 2.0f), p);
        }
    }

    public static void drawDrawable(Canvas c, Drawable d, int x, int y)
    {
        // Draws at intrinsic size with no flip.
        drawDrawableAt(c, d, x, y, false);
    }
    
    public static void drawTiled(Canvas c, Drawable d, int left, int top, int right, int bottom)
    {
        // Tiles at intrinsic size from the top-left corner; the clip trims the last row and column
        // to the rect, and save and restore keep that clip from affecting later draws.
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        
        c.save();
        c.clipRect(left, top, right, bottom);
        for (int x = left; x < right; x += w)
        {
            for (int y = top; y < bottom; y += h)
            {
                d.setBounds(x, y, x + w, y + h);
                d.draw(c);
            }
        }
        c.restore();
    }

    public static void drawDrawableBounds(Canvas c, Drawable d, int left, int top, int right, int bottom, boolean flipHorizontally)
    {
        if (flipHorizontally) // moves the left edge back by the drawable's width
            left -= d.getIntrinsicWidth() - 1;
        d.setBounds(left, top, right, bottom);
        d.draw(c);
    }

    public static void drawDrawableAt(Canvas c, Drawable d, int left, int top, boolean flipHorizontally)
    {
        // right and bottom sit one pixel inside the intrinsic size: a 32-wide drawable at x 10
        // gets bounds 10..41.
        drawDrawableBounds(c, d, left, top, left + d.getIntrinsicWidth() - 1, top + d.getIntrinsicHeight() - 1, flipHorizontally);
    }

    public static void drawDrawableRegion(Canvas c, Drawable d, int left, int top, int right, int bottom)
    {
        drawDrawableBounds(c, d, left, top, right, bottom, false);
    }

    public static void drawGradientRect(Canvas canvas, int[] colors, boolean vertical, int x1, int y1, int x2, int y2)
    {
        // Delegates with a division size of 1, one line per pixel.
        drawGradientRect(canvas, colors, vertical, x1, y1, x2, y2, 1);
    }
    
    public static void drawGradientRect(Canvas canvas, int[] colors, boolean vertical, int x1, int y1, int x2, int y2, int divisionSize)
    {
        // Delegates with corner radius 0, square ends.
        drawGradientRect(canvas, colors, vertical, x1, y1, x2, y2, 0, divisionSize);
    }

    public static void drawGradientRect(Canvas canvas, int[] colors, boolean vertical, int x1, int y1, int x2, int y2, int cornerRadius, int divisionSize)
    {
        // Colors come in start/end pairs; each pair fills an equal band drawn as lines.
        if ((colors.length & 0x01) != 0)
            GameDebug.logWarning("Drawing a gradient rect with an odd number of colors. This could crash...");
            
        // The shared static paint is reconfigured on every call.
        if (paint == null)
        {
            paint = new Paint();
        }
        // The stroke width equals the step between lines, so each line covers its slice of the
        // band.
        paint.setStrokeWidth(divisionSize);
        
        // Rounded ends are drawn anti-aliased; square bands are drawn without it.
        if (cornerRadius == 0)
            paint.setAntiAlias(false);
        else
            paint.setAntiAlias(true);
        
        int x1Head;
        int x2Head;
        int y1Head;
        int y2Head;
        
        // for a horizontal gradient the axes are swapped
        if (vertical)
        {
            x1Head = x1;
            x2Head = x2;
            y1Head = y1;
            y2Head = y2;
        }
        else
        {
            x1Head = y1;
            x2Head = y2;
            y1Head = x1;
            y2Head = x2;
        }

        int numPairs = colors.length >> 1; // each pair has one start and end color
        int tablePart1 = y2Head - y1Head + 1; // only used for calculating cornerRadiusOffset
        
        // The span is split into numPairs equal bands with the ends fixed; four colours from y 0
        // to 100 give ranges 0, 50 and 100, so band 0 blends colours 0 to 1 over 0..49 and band 1
        // blends colours 2 to 3 over 50..99.
        int[] interpolationRanges = new int[numPairs + 1];
        interpolationRanges[0] = y1Head;
        interpolationRanges[interpolationRanges.length - 1] = y2Head;
        for (int i = 1; i < interpolationRanges.length - 1; i++)
        {
            int range = (y2Head - y1Head) * i / numPairs + y1Head;
            interpolationRanges[i] = range;
        }
        
        for (int i = 0; i < numPairs; i++)
        {
            int startRange = interpolationRanges[i];
            int endRange = interpolationRanges[i + 1];

            // endRange is excluded from each band, so no line is drawn at y2 itself; with
            // divisionSize above 1 each line stands for that many pixels.
            for (int j = startRange; j < endRange; j += divisionSize)
            {
                paint.setColor(interpolateColor(j, startRange, endRange, colors[i << 1], colors[(i << 1) | 1]));
                // j - y1Head is the position within the whole rect, so the inset follows the
                // rect's edges rather than each band's.
                float cornerRadiusOffset = cornerRadius == 0 ? 0 : calcRoundRectReduction(j - y1Head, tablePart1, cornerRadius);
                if (vertical)
                    canvas.drawLine(x1Head + cornerRadiusOffset, j, x2Head - cornerRadiusOffset, j, paint);
                else
                    canvas.drawLine(j, x1Head + cornerRadiusOffset, j, x2Head - cornerRadiusOffset, paint);
            }
        }
    }

    // How far a line is inset at a rounded corner.
    private static final float calcRoundRectReduction(int currPos, int rectHeight, int radius)
    {
        // rcond is the distance to the nearer edge counting from 1, so the first and last lines
        // get the largest inset. Example: radius 10 at currPos 0 gives rcond 1, sin of π/20 about
        // 0.156, inset about 8.4; at rcond 5 the inset is about 2.9, and from rcond 10 on it is 0.
        float rcond = Math.min(currPos + 1, rectHeight - currPos);
        if (rcond >= radius)
            return 0;

        float a = (float)(1.0 - Math.sin(rcond / radius * 1.5707964f)) * radius;

        if (a > radius)
            GameDebug.logWarning("Math error with calcRoundRectLineReduction. ret=" + a + "   radius=" + radius);
        
        return a;
    }
    
    public static void setSystemUiVisibility(View view, int flags)
    {
        try
        {
            // No API check here; prepareViewGroup calls it only from API 11 on, and on older
            // platforms the lookup fails and the error is logged.
            Method method = FileUtils.findMethod("android.view.View", "setSystemUiVisibility", intParamTypes);
            method.invoke(view, new Integer(flags));
        }
        catch (Exception ex)
        {
            GameDebug.logError("Error with reflectedViewSetSystemUiVisibility", ex);
        }
    }
    
    public static void prepareViewGroup(ViewGroup view)
    {
        // Focusable in touch mode so the view keeps key focus after the user touches it.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setVisibility(View.VISIBLE);
        
        // The system UI visibility is logged before and after setting the status-bar-hidden flag
        // so the log shows whether it took.
        if (GameLet.instance.sdkVersion >= 11) // Android 3.0
        {
            GameDebug.logWarning("Before system UI view visibility: " + visibilityName(FileUtils.getSystemUiVisibility(view)));
            FileUtils.setSystemUiVisibility(view, View.STATUS_BAR_HIDDEN);
            GameDebug.logWarning("After system UI view visibility: " + visibilityName(FileUtils.getSystemUiVisibility(view)));
        }
    }
    
    public static void readFully(FileInputStream fis, byte[] out) throws IOException
    {
        // One read call fills as much of out as that call returns; the count is not read.
        fis.read(out);
    }
    
    public static void writeInt(FileOutputStream fos, int value) throws IOException
    {
        // Big-endian: 0x01020304 writes the bytes 01 02 03 04, which readInt reads back.
        fos.write((value >> 24) & 0xFF);
        fos.write((value >> 16) & 0xFF);
        fos.write((value >>  8) & 0xFF);
        fos.write((value & 0xFF));
    }
    
    public static void writeLong(FileOutputStream fos, long value) throws IOException
    {
        // Big-endian, eight bytes, the layout readLong reads back.
        fos.write((int)((value >> 56) & 0xFF));
        fos.write((int)((value >> 48) & 0xFF));
        fos.write((int)((value >> 40) & 0xFF));
        fos.write((int)((value >> 32) & 0xFF));
        fos.write((int)((value >> 24) & 0xFF));
        fos.write((int)((value >> 16) & 0xFF));
        fos.write((int)((value >>  8) & 0xFF));
        fos.write((int)((value & 0xFF)));
    }

    // Writes the string as little-endian UTF-16 followed by a two-byte null terminator.
    public static void writeString(FileOutputStream fos, String str) throws IOException
    {
        if (str != null)
        {
            char[] arr = str.toCharArray();
            byte[] bytes = new byte[arr.length << 1];
            for (int i = 0; i < arr.length; i++)
            {
                // Low byte first: 'A' (0x41) writes 41 00. readUtf16String reads this layout back,
                // and a null str writes only the two-byte terminator.
                bytes[i << 1] = (byte)(arr[i] & 0xFF);
                bytes[(i << 1) | 1] = (byte)(arr[i] >> 8);
            }
            writeBytes(fos, bytes);
        }
        fos.write(0);
        fos.write(0);
    }

    public static void writeBoolean(FileOutputStream fos, boolean value) throws IOException
    {
        fos.write(value ? 1 : 0);
    }

    public static void writeBytes(FileOutputStream fos, byte[] array) throws IOException
    {
        fos.write(array);
    }
    
    public static String formatWithCommas(int n)
    {
        // Inserts at most two commas, at three and six digits from the end: 1234567 gives
        // "1,234,567", 1234 gives "1,234", and 999 is unchanged.
        String s = "" + n;
        if (s.length() > 6)
            s = s.substring(0, s.length() - 6) + "," + s.substring(s.length() - 6, s.length() - 3) + "," + s.substring(s.length() - 3);
        else if (s.length() > 3)
            s = s.substring(0, s.length() - 3) + "," + s.substring(s.length() - 3);
        return s;
    }

    // Scales down text until it fits the given width, stopping at text size 6.
    public static void fitTextToWidth(String text, Paint paint, int maxWidth)
    {
        // Shrinks the given Paint in place, by 2 above size 12 and by 1 from there down, e.g. 20,
        // 18, 16, 14, 12, 11, re-measuring after each step.
        while (paint.getTextSize() > 6.0f && measureTextWidth(text, paint) > maxWidth) // text width exceeds max width
        {
            if (paint.getTextSize() > 12) // only scale down by 2.0 if we're over font size 12
                paint.setTextSize(paint.getTextSize() - 2.0f);
            else
                paint.setTextSize(paint.getTextSize() - 1.0f);
        }
        if (paint.getTextSize() <= 6)
            GameDebug.logWarning("Warning: Cannot scale down wrapped text (single line) -- already down to size 6 or below. Your text will not fit: " + text);
    }
    
    public static void sendNotification(String message, String tickerText, int notificationId)
    {
        GameDebug.logWarning("Sending user notification id#" + notificationId + ": " + message);
        GameDebug.logWarning("Ticker: " + message);

        // The activity is tried first and the application second; with neither, nothing is sent.
        Context c = GameLet.instance;
        if (c == null)
            c = GluApplication.instance;
        if (c == null)
            return;

        // Tapping opens AirmailState.activityClass; with request code 0 and flags 0, a later call
        // with an equal intent gets the existing PendingIntent back.
        Intent notificationIntent = new Intent(c, AirmailState.activityClass);
        PendingIntent pIntent = PendingIntent.getActivity(c, 0, notificationIntent, 0);
        // Built with Notification.Builder, as the SDK no longer has setLatestEventInfo.
        Notification notification = new Notification.Builder(c).setSmallIcon(R.drawable.icon).setTicker(tickerText)
                .setWhen(System.currentTimeMillis() + 500L).setContentTitle(FileUtils.getString(R.string.app_name))
                .setContentText(message).setContentIntent(pIntent).build();
        // Assigning replaces any flags the builder set; auto-cancel removes the notification when
        // it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier notification.
        notificationManager.notify(notificationId, notification);
    }

    public static void showDialog(String title, String message, String okText, String cancelText, Method callback)
    {
        // The texts and callback are stored on GameLet.instance before postMessage14 is called; a
        // null title becomes the app name and a null message the text "null".
        GameLet.instance.dialogTitle = title == null ? getString(R.string.app_name) : title;
        GameLet.instance.dialogMessage = FileUtils.nullToDefault(message);
        GameLet.instance.dialogOkText = okText;
        GameLet.instance.dialogCancelText = cancelText;
        GameLet.instance.modalCallback = callback;

        GameLet.instance.postMessage14();
    }
    
    public static void showDialog(String title, String message, String okText, Method callback)
    {
        showDialog(title, message, okText, null, callback);
    }
    
    public static void showDialog(String title, String message, String okText)
    {
        showDialog(title, message, okText, null, null);
    }

    // Calls ViewRoot.setProcessPositionEvents on the window's root via reflection.
    public static void setProcessPositionEvents(boolean process)
    {
        try
        {
            // If the class or method cannot be found, the null Method makes invoke throw, and the
            // error is only logged.
            Method method = findMethod("android.view.ViewRoot", "setProcessPositionEvents", booleanParamTypes);
            // The parent of the decor view's root is the window's root object, which is the target
            // of the invoke.
            Object rootObj = GameLet.instance.getWindow().getDecorView().getRootView().getParent();
            
            method.invoke(rootObj, new Boolean(process));
        }
        catch (Exception ex)
        {
            GameDebug.logError("Error with reflectedViewRootProcessPositionEvents", ex);
        }
    }

    public static void clearBooleans(boolean[] value)
    {
        for (int i = 0; i < value.length; i++)
        {
            value[i] = false;
        }
    }
    
    public static boolean isWhitespace(char ch)
    {
        // NUL counts as whitespace along with tab, space, CR and LF, so normalizeWhitespace also
        // collapses embedded NULs.
        switch (ch)
        {
            case '\0':
            case '\t':
            case ' ':
            case '\r':
            case '\n':
                return true;
        }
        
        return false;
    }
    
    public final static boolean containsPoint(Rect rect, float x, float y)
    {
        // Coordinates are truncated toward zero before the test.
        return containsPoint(rect, (int)x, (int)y);
    }
    
    public final static boolean containsPoint(Rect rect, int x, int y)
    {
        // All four edges are inclusive, unlike Rect.contains, which excludes right and bottom.
        return (x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom);
    }

    public static boolean copyFile(File src, File dst)
    {
        return copyFile(src, dst, 0);
    }
    
    /**
     * dst is truncated first; a positive offset skips that many source bytes before copying.
     */
    public static boolean copyFile(File src, File dst, int offset)
    {
        GameDebug.logWarning("Copying " + src.getAbsolutePath() + " to " + dst.getAbsolutePath());
        
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try
        {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst, false);
            int ch;
            
            if (offset > 0)
                fis.skip(offset);
            
            // 32K
            byte[] calculatedBuffer = new byte[0x8000];
            // Copies in 32 KB chunks until read returns -1 or 0.
            while ((ch = fis.read(calculatedBuffer)) > 0)
            {
                fos.write(calculatedBuffer, 0, ch);
            }
            
            fis.close();
            fos.close();

            return dst.exists() && src.length() == dst.length(); // both files exist and are of the same size, probably fine
        }
        catch (Exception ex)
        {
            // file is either corrupt or we don't have permission... either way, we should continue with the backup
            GameDebug.logError("Warning: Cannot copy " + FileUtils.getFileName(src.getAbsolutePath()) + ": " + ex, ex);
            // Streams are closed here only on the error path; the normal path closed them above.
            try
            {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            }
            catch (Exception closeError)
            {
            }
        }
        
        return false;
    }

    /**
     * Rejects files over 102400 bytes (100 KB), names ending in .png, and directories, logging the
     * reason only when verboseLogging is set.
     */
    private static boolean shouldSkipBackup(File f, boolean verboseLogging)
    {
        String path = f.getAbsolutePath();
        if (f.length() > 102400L)
        {
            if (verboseLogging == true)
                GameDebug.logWarning("Skipping large file(" + f.length() + " bytes): " + path);
            return true;
        }
        else if (path.endsWith(".png"))
        {
            if (verboseLogging == true)
                GameDebug.logWarning("Skipping png file (only used by features like NetAlert): " + path);
            return true;
        }
        else if (f.isDirectory())
        {
            if (verboseLogging == true)
                GameDebug.logWarning("Skipping directory (we don't back up those): " + path);
            return true;
        }

        return false;
    }
    
    // reads the file's bytes, skipping the given offset
    public static byte[] readFileBytes(File file, int offset) throws IOException
    {
        // The array is sized from file.length() minus offset and filled by one read call; a
        // 100-byte file at offset 4 gives 96 bytes. More than 8 KB (0x2000) of data only triggers
        // a warning.
        if (file.length() - offset > 0x2000) // this method probably shouldn't be used on files this big
        {
            GameDebug.logWarning("Warning: Trying to get BA file contents of excessively large file may fail.");
        }
        
        FileInputStream fis = new FileInputStream(file);
        byte[] array = new byte[(int)file.length() - offset];
        
        if (offset != 0)
            fis.skip(offset);
        fis.read(array);
        fis.close();
        
        return array;
    }
    
    public final static byte[] toBytes(String str)
    {
        // Appends a zero byte; each char keeps only its low byte.
        return toBytes(str.toCharArray(), true);
    }
    
    // Encodes the string as UTF-8, one byte per char, stopping at an embedded NUL.
    public static byte[] encodeUtf8(String str, boolean appendNull)
    {
        // The first pass sizes the output: one byte below 0x80, two from 0x80 to 0x7FF, three
        // above.
        char[] data = str.toCharArray();
        int eLen = 0;
        for (int i = 0; i < data.length; i++)
        {
            if (data[i] >= 0x0080 &&
                data[i] <= 0x07FF)
            {
                // bytes [110yyyyy, 10zzzzzz]
                eLen += 2;
            }
            else if (data[i] < 0x0800 &&
                     data[i] >= 0x0000)
            {
                eLen++;
            }
            else
            {
                // bytes 1110zzzz, 10zzzzzz, 10zzzzzz
                eLen += 3;
            }
        }

        // Bytes are built in a char array and narrowed by toBytes. Example: 'é' (0xE9) becomes
        // 0xC3 0xA9, since 0xE9 >> 6 is 3, or'ed with 0xC0, and 0xE9 & 0x3F is 0x29, or'ed with
        // 0x80.
        char[] res = new char[eLen];
        int ind = 0;
        // ind advances once in the loop header and again inside the multi-byte branches; the
        // bounds checks stop writing when the array is full.
        for (int i = 0; i < data.length && ind < res.length; ind++, i++)
        {
            if (data[i] >= 0x0080 &&
                data[i] <= 0x07FF)
            {
                // bytes [110yyyyy, 10zzzzzz]
                res[ind] = (char)((data[i] >> 6) | 0xC0);
                ind++;
                if (ind >= res.length)
                {
                    break;
                }
                res[ind] = (char)((data[i] & 0x3F) | 0x80);
            }
            else if (data[i] < 0x0800 &&
                     data[i] >= 0x0000)
            {
                res[ind] = data[i];
                // A NUL char ends encoding early; the unused tail of res stays zero, so the result
                // keeps its first-pass length.
                if (data[i] == 0)
                    break;
            }
            else
            {
                // bytes 1110zzzz, 10zzzzzz, 10zzzzzz
                res[ind] = (char)((data[i] >> 12) | 0xE0);
                ind++;
                if (ind >= res.length) { break; }
                res[ind] = (char)(((data[i] >> 6) & 0x3F) | 0x80);
                ind++;
                if (ind >= res.length) { break; }
                res[ind] = (char)((data[i] & 0x3F) | 0x80);
            }
        }
        
        // appendNull adds one more zero byte after that length.
        byte[] realRes = toBytes(res, appendNull);
        return realRes;
    }
    
    // Returns the file's magic number for JPEG, PNG, GIF or BMP, or -1 if unrecognized.
    public static int detectImageType(byte[] imageData)
    {
        // imageData must hold at least four bytes unless it is a JPEG, whose test reads only two;
        // the codes returned are the ones getImageExtension maps to extensions.
        if (imageData[0x0] == (byte)0xFF && imageData[0x1] == (byte)0xD8)
            return 0xFFD8;
        
        if (imageData[0x0] == (byte)0x89 && imageData[0x1] == (byte)0x50 && imageData[0x2] == (byte)0x4E && imageData[0x3] == (byte)0x47)
            return 0x89504E47;

        if (imageData[0x0] == (byte)0x47 && imageData[0x1] == (byte)0x49 && imageData[0x2] == (byte)0x46 && imageData[0x3] == (byte)0x38)
            return 0x47494638;
        
        if (imageData[0x0] == (byte)0x42 && imageData[0x1] == (byte)0x4D)
            return 0x424D;
        
        return -1;
    }
    
    // returns the absolute path to cache dir, and if it cannot be obtained, returns null
    public static String getCacheDirPath()
    {
        return GameLet.instance.getCacheDir() == null ? null : withTrailingSlash(GameLet.instance.getCacheDir().getAbsolutePath());
    }
    
    public static String formatKilobytes(int byteCount)
    {
        // Divides by 1024 with truncation: 1536000 bytes gives "1,500KB".
        return formatWithCommas(byteCount >> 10) + "KB";
    }

    public static String readUtf16String(FileInputStream fis) throws IOException
    {
        // Reads little-endian two-byte units until a zero unit or end of file, the layout
        // writeString produces; an odd trailing byte is dropped. Chars collect in a 100-char
        // buffer that is flushed into out when full.
        String out = "";
        char[] buffer = new char[100];
        int index = 0;
        int ch1;
        while ((ch1 = fis.read()) != -1)
        {
            int ch2 = fis.read();
            if (ch2 == -1)
                break;
            buffer[index] = (char)(ch1 | (ch2 << 8));
            if (buffer[index] == 0)
                break; // NULL terminator
            index++;
            if (index == buffer.length)
            {
                out += new String(buffer);
                index = 0;
            }
        }
        if (index != 0)
        {
            out += new String(buffer, 0, index);
        }
        // An empty result becomes null, so a string written as "" and one written as null both
        // read back as null, as does immediate end of file.
        return out.equals("") ? null : out;
    }

    public static String nullToDefault(String str)
    {
        return str == null ? "null" : str;
    }

    /**
     * Turns the etc-dir temp file into a checksummed file: a 4-byte big-endian checksum from the
     * native systemEvent 7 call, then the data, the layout verifyFileChecksum and
     * openSkippingHeader expect. The temp file is deleted only after the write succeeds.
     */
    public static boolean saveTempFile(File saveFile)
    {
        File tempFile = getTempFile();
        if (tempFile.exists() == false)
        {
            GameDebug.logWarning("No file to copy...");
            return false;
        }

        try
        {
            byte[] fileData = readFile(tempFile);
            int cs = GluJNI.systemEvent(7, fileData.length, fileData);

            FileOutputStream fos = new FileOutputStream(saveFile, false);

            FileUtils.writeInt(fos, cs); // writes 4 bytes
            FileUtils.writeBytes(fos, fileData);

            fos.close();
            tempFile.delete();
        }
        catch (Exception ex)
        {
            GameDebug.logError("Error saving file... ", ex);
            return false;
        }

        return true;
    }

    /**
     * Moves the low 16 bits to the top: toHigh16(3) is 0x30000, and getHigh16 shifts it back.
     */
    public static int toHigh16(int n)
    {
        return n << 16;
    }

    /**
     * getDir creates the private directory when missing; the application context is preferred with
     * the activity as fallback. The path always ends with a slash, so names are appended directly.
     */
    public static String getSaveDir()
    {
        Context c = GluApplication.instance;
        if (c == null)
            c = GameLet.instance;
        
        return withTrailingSlash(c.getDir("save", Context.MODE_PRIVATE).getAbsolutePath());
    }

    /**
     * Reads bytes up to a zero byte or end of file, 256 at a time, decoding with the platform
     * default charset. Unlike readUtf16String it returns "" rather than null when nothing is read;
     * writeByteString produces this layout.
     */
    public static String readString(FileInputStream fis) throws IOException
    {
        String out = "";
        byte[] buffer = new byte[256];
        int index = 0;
        int ch1;
        while ((ch1 = fis.read()) != -1)
        {
            if (ch1 == 0)
                break; // NULL terminator
            buffer[index] = (byte)ch1;
            index++;
            if (index == buffer.length)
            {
                out += new String(buffer);
                index = 0;
            }
        }
        if (index != 0)
        {
            out += new String(buffer, 0, index);
        }
        return out;
    }

    public static String getExtension(String str)
    {
        // Text after the last dot: "a.b.png" gives "png"; with no dot the whole string comes back,
        // and null gives "".
        return str == null ? "" : (str.lastIndexOf(".") == -1 ? str : str.substring(str.lastIndexOf(".") + 1));
    }

    /**
     * The checksum is recomputed over the data after the 4-byte header and compared with the
     * header read by readInt; a missing file or any error gives false.
     */
    public static boolean verifyFileChecksum(File f)
    {
        try
        {
            if (f.exists() == false)
            {
                GameDebug.logWarning("No file to check...");
                return false;
            }

            byte[] b = null;
            b = readFileBytes(f, 4); // the checksum covers the data after the 4-byte header
            int cs = GluJNI.systemEvent(7, b.length, b);

            FileInputStream fis = new FileInputStream(f);
            int sc = FileUtils.readInt(fis); // reads 4 bytes
            fis.close();

            return cs == sc;
        }
        catch (Exception ex)
        {
            GameDebug.logError("Error with something...", ex);
        }
        return false;
    }

    /**
     * The arithmetic shift keeps the sign, so 0xFFFF0000 gives -1.
     */
    public static int getHigh16(int n)
    {
        return n >> 16;
    }

    /**
     * Same lookup as getSaveDir, for the private fb directory.
     */
    public static String getFbDir()
    {
        Context c = GluApplication.instance;
        if (c == null)
            c = GameLet.instance;
        
        return withTrailingSlash(c.getDir("fb", Context.MODE_PRIVATE).getAbsolutePath());
    }
    
    // Returns null if the file passes the size and checksum checks, else an error message.
    public static String performChecksum(File fileToCheckSum)
    {
        // A missing file or a directory is treated as a caller error and throws rather than
        // returning a message.
        if (!fileToCheckSum.exists() || fileToCheckSum.isDirectory())
        {
            GameDebug.logWarning("performChecksum() to engineer: Stop passing me bad files!!");
            GameDebug.logWarning(fileToCheckSum.getAbsolutePath());
            throw new RuntimeException();
        }
        try
        {
            long size = fileToCheckSum.length();
            
            // Size is checked before the native checksum, which is passed the size as an int; a
            // mismatch returns a formatted message with both sizes.
            if (size != GameLet.resFileSize)
            {
                GameDebug.logWarning("File size check failed. Is " + size + ", expected " + GameLet.resFileSize);
                
                return String.format(getString(R.string.IDS_CHECKSUM_FAILED_SIZE), Long.valueOf(size), Long.valueOf(GameLet.resFileSize));
            }
            
            // The native routine receives the path, the size and two fixed parameters; its result
            // must equal GameLet.resFileChecksum.
            long cs = GluJNI.computeChecksum(fileToCheckSum.getAbsolutePath(), (int)size, 0x400, 0x20000);
            
            GameDebug.logWarning("Checksum result: " + cs + "   expected: " + GameLet.resFileChecksum);
            
            if (cs != GameLet.resFileChecksum)
            {
                return String.format(getString(R.string.IDS_CHECKSUM_FAILED_CHECKSUM), Long.valueOf(cs));
            }
        }
        catch (Exception e)
        {
            GameDebug.logWarning("Checksum failed: " + e);
            // An exception becomes the generic download-failed text followed by the exception's
            // own text.
            return getString(R.string.IDS_DOWNLOAD_FAILED_GENERIC) + e.toString();
        }
    
        GameDebug.logWarning("Checksum passed.");
        return null;
    }
    
    public final static String stripTrailingSlash(String path)
    {
        // Removes at most one trailing slash: "/a/b/" gives "/a/b". Null, empty or a lone "/" all
        // become ".".
        if (path == null || path.equals(""))
        {
            path = ".";
        }
        else if (path.endsWith("/"))
        {
            path = path.substring(0, path.length() - 1);
        }
        
        if (path == null || path.equals(""))
            path = ".";

        return path;
    }
    
    public static int shiftLeft8(int n)
    {
        return n << 8;
    }

    public static String getEtcDir()
    {
        Context c = GluApplication.instance;
        if (c == null)
            c = GameLet.instance;
        
        return withTrailingSlash(c.getDir("etc", Context.MODE_PRIVATE).getAbsolutePath());
    }

    public final static String withTrailingSlash(String path)
    {
        // "/a/b" and "/a/b/" both give "/a/b/", and null gives "./".
        return stripTrailingSlash(path) + "/";
    }

    // Copies the video to the external temp video file.
    public static boolean playLocalVideo(File f)
    {
        GameDebug.logWarning("Attempting to play local file video... " + f);

        // Returns false when external storage cannot hold the temp file or f is missing; an older
        // temp copy is deleted first, and the result is copyFile's size check.
        File ext = FileUtils.getExternalFilesDir();
        if (ext == null)
        {
            return false;
        }

        File extVideoFile = getTempVideoFile();
        if (extVideoFile == null)
        {
            return false;
        }

        if (!f.exists())
        {
            return false;
        }

        if (extVideoFile.exists())
        {
            extVideoFile.delete();
        }

        return FileUtils.copyFile(f, extVideoFile);
    }

    public static int getNibble(int n)
    {
        // Top four bits; masking after the arithmetic shift clears the sign copies, so 0xA0000000
        // gives 0xA.
        return (n >> 28) & 0xF;
    }

    public static File getTempFile()
    {
        // Holds data that saveTempFile later prefixes with a checksum and writes to its
        // destination.
        return new File(FileUtils.getEtcDir() + "tmp");
    }

    // Returns the last path component.
    public static String getFileName(String str)
    {
        // "/a/b/" gives "b"; a name with no slash comes back unchanged.
        str = stripTrailingSlash(str);
        if (str.lastIndexOf('/') != -1)
        {
            return str.substring(str.lastIndexOf('/') + 1);
        }
        return str;
    }

    public static int getBits14(int n)
    {
        // Bits 14 to 27; with getLow14 it splits a value packed as (high << 14) | low, so (3 <<
        // 14) | 5 gives 3 and 5.
        return (n >> 14) & 0x3FFF;
    }
    
    public static String getParentDir(String path)
    {
        // "/a/b/c" gives "/a/b/" with the slash kept; a path with no slash gives "/".
        path = stripTrailingSlash(path);
        if (path.lastIndexOf('/') == -1)
        {
            return "/";
        }
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    public static boolean prepareSdDirs()
    {
        // A read-only card passes with a warning, so the mkdir calls below fail unless the
        // directories exist; any other unmounted state returns false at once.
        String extStorageState = Environment.getExternalStorageState();
        if (extStorageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
        {
            GameDebug.logWarning("Warning: SD card is read only. If res file isn't found, sd card will be unusable.");
        }
        else if (!extStorageState.equals(Environment.MEDIA_MOUNTED))
        {
            return false;
        }
        
        File diskFile = new File("/sdcard/glu/");
        File gameDiskFile = new File("/sdcard/glu/spacebros");
        
        // mkdir makes one level, so the parent is created before the game directory.
        if (diskFile.exists() == false)
        {
            if (diskFile.mkdir() == false)
                return false;
        }
        
        if (gameDiskFile.exists() == false)
        {
            if (gameDiskFile.mkdir() == false)
                return false;
        }

        return true;
    }

    public static int getLow14(int n)
    {
        return n & 0x3FFF;
    }

    public static File getSaveFile(String name)
    {
        // getSaveDir already ends with a slash.
        return new File(getSaveDir() + name);
    }

    public static boolean cleanOldSdDir()
    {
        GameDebug.logWarning("Cleaning up old SD dir. (if applicable)");
        // If the directory is absent, "sd/" is inserted after the first eight characters, the
        // "/sdcard/" prefix, to try the alternate mount point.
        String sdDirPath = withTrailingSlash("/sdcard/glu/spacebros");
        if (!new File(sdDirPath).exists())
            sdDirPath = sdDirPath.substring(0, 8) + "sd/" + sdDirPath.substring(8);
        File myF;
        boolean somethingDeleted = false;

        if (!new File(sdDirPath).exists())
        {
            return somethingDeleted;
        }
        
        // Only the data file for the current screen tier and the special resource files are
        // removed; other files stay.
        if (GameLet.dataFileNames[GameLet.instance.screenTier] != null)
        {
            myF = new File(sdDirPath + GameLet.dataFileNames[GameLet.instance.screenTier]);
            if (myF.exists())
            {
                GameDebug.logWarning("deleting: " + myF.getAbsolutePath());
                myF.delete();
                somethingDeleted = true;
            }
        }
        
        if (GameLet.specialFiles != null)
        {
            for (int i = 0; i < GameLet.specialFiles.length; i++)
            {
                File delT = new File(sdDirPath + GameLet.specialFiles[i]);
                if (delT.exists())
                {
                    GameDebug.logWarning("deleting: " + delT.getAbsolutePath());
                    delT.delete();
                    somethingDeleted = true;
                }
            }
        }
        
        return somethingDeleted;
    }

    public static long getFileAgeSeconds(String loc)
    {
        // Returns the last-modified time divided by 1000, seconds since the epoch, or 0 for a
        // missing file.
        return getLastModified(loc) / 1000;
    }

    public static String getExternalDataDir()
    {
        // Builds the path without creating anything; getExternalFilesDir builds the same path and
        // creates each level.
        return stripTrailingSlash(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Android/data/" + GameLet.instance.packageName + "/files/";
    }

    public static String getString(int index)
    {
        // Unlike getSaveDir, the activity is tried first; with no context the text "null" is
        // returned.
        Context c = GameLet.instance;
        if (c == null)
            c = GluApplication.instance;
        if (c == null)
            return "null";
        
        return c.getResources().getString(index);
    }
    
    public static long getLastModified(String file)
    {
        File f = new File(file);
        return !f.exists() ? 0 : f.lastModified();
    }

    // Drawables are cached by resource id.
    public static Drawable getDrawable(int index)
    {
        // Cached drawables are shared objects, so a colour filter or bounds set by one caller
        // remain for the next. If the resource lookup throws, nothing is cached.
        Integer indexVal = new Integer(index);
        Drawable res = (Drawable)GameLet.instance.extras.get(indexVal);
        if (res == null)
        {
            res = GameLet.instance.getResources().getDrawable(index);
            GameLet.instance.extras.put(indexVal, res);
        }
        return res;
    }

    // Builds <external storage>/Android/data/<package>/files/, creating each level; null if any level fails.
    public static File getExternalFilesDir()
    {
        // Each level is made separately because ensureDir creates only one directory per call.
        String svPath = stripTrailingSlash(Environment.getExternalStorageDirectory().getAbsolutePath()) + "/Android/";
 
        if (FileUtils.ensureDir(svPath) == false)
        {
            return null;
        }
        
        svPath += "data/";

        if (FileUtils.ensureDir(svPath) == false)
        {
            return null;
        }

        svPath += GameLet.instance.packageName + "/";

        if (FileUtils.ensureDir(svPath) == false)
        {
            return null;
        }

        svPath += "files/";

        if (FileUtils.ensureDir(svPath) == false)
        {
            return null;
        }
 
        return new File(svPath);
    }

    public static File getSdBackupDir()
    {
        // Falls back to the /sdcard/sd/ mount point and returns null if neither directory exists,
        // so prepareSdDirs must have made one. Each call creates the .nomedia file there if it is
        // absent.
        File backupDir = new File("/sdcard/glu/spacebros");

        if (backupDir.exists() == false)
        {
            backupDir = new File(replaceAll(backupDir.getAbsolutePath(), "/sdcard/", "/sdcard/sd/"));
        }
        
        if (backupDir.exists() == false)
            return null;
        
        createNoMediaFile(backupDir.getAbsolutePath());

        return backupDir;
    }

    public static String visibilityName(int visibility)
    {    
        // Only the three View visibility values are named; system UI flags, as logged by
        // prepareViewGroup, come out as UNKNOWN with the number.
        if (visibility == View.VISIBLE)
            return "VISIBLE";
        if (visibility == View.INVISIBLE)
            return "INVISIBLE";
        if (visibility == View.GONE)
            return "GONE";
        return "UNKNOWN (" + visibility + ")";
    }

    public static void createNoMediaFile(String directory)
    {
        directory = withTrailingSlash(directory);
        String noMediaFilePath = directory + ".nomedia";
        // java.io.File drops the trailing slash added here, so the path still names the .nomedia
        // file.
        File noMediaFile = new File(withTrailingSlash(noMediaFilePath));

        if (noMediaFile.exists() == true)
            return;
        
        try
        {
            GameDebug.logWarning("Creating .nomedia file...");
            FileOutputStream fos = new FileOutputStream(noMediaFile, false);
            // The content is a single byte; only the file's presence keeps media scanners out of
            // the directory.
            fos.write(0x30);
            fos.close();
        }
        catch (Exception ex)
        {
            GameDebug.logError("Failed to create .nomedia file for some reason.", ex);
        }
    }

    public static int scaleToScreen(int px)
    {
        // Scales against a 320-pixel shorter side: 10 on a 480x800 screen gives 15. Multiplying
        // before dividing keeps integer precision.
        return Math.min(getScreenWidth(), getScreenHeight()) * px / 320;
    }

    public static String getSaveFilePath()
    {
        // getSaveDir ends with a slash, so the data file name is appended directly.
        return getSaveDir() + GameLet.dataFileName;
    }

    public static boolean ensureDir(String path)
    {
        // Creates one level only, so the parent must exist; an existing plain file at the path
        // gives false.
        File f = new File(path);
        if (f.exists() && f.isDirectory())
            return true;
        else if (f.exists() && !f.isDirectory())
            return false;
        
        f.mkdir();
        return f.exists() && f.isDirectory();
    }

    public static int scaleTo320(int px)
    {
        int sw = Math.min(getScreenWidth(), getScreenHeight());
        // Shorter sides of 640 or more snap to exact multiples: 720 gives px times 2, 1440 px
        // times 4; below 640 it scales linearly, so 480 gives 1.5 px, truncated.
        if (sw >= 1280)
            return px * 1280 / 320;
        else if (sw >= 640)
            return px * 640 / 320;
        return sw * px / 320;
    }

    public static String getExternalFilePath()
    {
        return withTrailingSlash(getExternalDataDir()) + GameLet.dataFileName;
    }

    public static File findFile(String name)
    {
        // Search order is the save dir, the external data dir, then the /sdcard/sd/ variant;
        // dataDir already ends with a slash, and java.io.File collapses the doubled one.
        File resFile = new File(getSaveDir() + name);

        if (!resFile.exists())
        {
            String dataDir = getExternalDataDir();
            resFile = new File(dataDir + "/" + name);
            if (!resFile.exists())
            {
                // fall back to the /sdcard/sd/ mount point
                dataDir = replaceAll(dataDir, "/sdcard/", "/sdcard/sd/");
                resFile = new File(dataDir + "/" + name);
                if (!resFile.exists())
                {
                    resFile = null;
                }
            }
        }
        
        return resFile;
    }

    public static int scaleTo480(int px)
    {
        // 20 on a 720-pixel shorter side gives 30.
        return Math.min(getScreenWidth(), getScreenHeight()) * px / 480;
    }

    public static String getTempPath()
    {
        // The temp path sits in the save dir; getSdTempPath gives the external counterpart.
        return getSaveDir() + "spacebros_temp";
    }

    public static boolean isSpecialResource(String file)
    {
        // The directory part is removed first; the name must then end in .big or equal a special
        // file exactly, unlike the backup filters, which match path suffixes.
        file = FileUtils.getFileName(file);
        
        if (file.endsWith(".big"))
            return true;
        
        if (GameLet.specialFiles != null)
        {
            for (int i = 0; i < GameLet.specialFiles.length; i++)
            {
                if (GameLet.specialFiles[i].equals(file))
                    return true;
            }
        }
        
        return false;
    }

    public static int scaleTo800(int px)
    {
        return Math.min(getScreenWidth(), getScreenHeight()) * px / 800;
    }

    public static String getSdTempPath()
    {
        return withTrailingSlash(getExternalDataDir()) + "spacebros_temp";
    }

    public static boolean isClassAvailable(String cls)
    {
        try
        {
            GameDebug.logWarning("Testing class... " + cls);
            // ExceptionInInitializerError is a LinkageError, so its catch has to come before the
            // LinkageError one; Java rejects the reverse order.
            Class.forName(cls);
            GameDebug.logWarning("Found!");
            return true;
        }
        catch (ClassNotFoundException ex)
        {
            GameDebug.logWarning("Class not found.");
        }
        catch (ExceptionInInitializerError ex)
        {
            GameDebug.logWarning("Class failed to initialize. Weird, but at least we don't need it...");
        }
        catch (LinkageError ex)
        {
            GameDebug.logWarning("Class failed to link.");
        }
        
        return false;
    }

    public static boolean isResFileAvailable()
    {
        return findResFile() != null;
    }

    // Looks for the data file in the save dir, then in external storage.
    public static File findResFile()
    {
        // The external path is not created here; null means neither copy exists.
        File file = new File(getSaveFilePath());
        if (!file.exists())
        {
            file = new File(getExternalFilePath());
            if (!file.exists())
            {
                file = null;
            }
        }
        return file;
    }

    public static int randomBelow(int excludedMax)
    {
        // excludedMax is exclusive: randomBelow(6) gives 0 to 5.
        return randomInRange(0, excludedMax - 1);
    }

    public static int randomInRange(int min, int max)
    {
        // Both ends are inclusive: (1, 6) draws nextInt(6) + 1. seedRandom must have run first,
        // and nextInt throws when max is below min.
        return random.nextInt(max - min + 1) + min;
    }

    public static final String getImageExtension(int imageType)
    {
        // Reverses detectImageType; -1 and any other code give an empty extension.
        if (imageType == 0xFFD8)
            return ".jpg";
        if (imageType == 0x89504E47)
            return ".png";
        if (imageType == 0x47494638)
            return ".gif";
        if (imageType == 0x424D)
            return ".bmp";
        
        return "";
    }

    public static final boolean isPortrait()
    {
        // A square screen counts as landscape.
        return getScreenWidth() < getScreenHeight();     
    }

    public static final boolean isGameIdle()
    {
        // With no activity the game counts as idle.
        if (GameLet.instance == null)
        {
            return true;
        }

        return (GameLet.instance != null && GameLet.instance.paused);
    }

    public static void showSoftKeyboard(boolean force)
    {
        // Shown when there is no hardware keyboard, in portrait, or when forced; SHOW_FORCED keeps
        // it up until it is hidden explicitly.
        if (GameLet.instance != null && GameView.instance != null && (!hasHardKeyboard() || isPortrait() || force))
        {
            InputMethodManager imm = (InputMethodManager)GameLet.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(GameView.instance, InputMethodManager.SHOW_FORCED);
        }
    }

    public static HttpURLConnection openConnection(String url, int rangeStart) throws IOException
    {
        // Nothing is sent yet; the request goes out when the caller asks for the response. An
        // If-Modified-Since value of 0 adds no condition to the request.
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setIfModifiedSince(0L);
        // A positive rangeStart asks for the bytes from that offset on, e.g. "bytes=1024-"; a
        // server honouring it answers 206, which readResponseBody treats as a bad code.
        if (rangeStart > 0)
        {
            connection.addRequestProperty("Range", "bytes=" + rangeStart + "-");
        }
        // Reads block for at most 60 seconds while waiting for data.
        connection.setReadTimeout(60000);
        return connection;
    }

    public static byte[] loadBytes(String resource, boolean verbose)
    {
        try
        {
            // Any failure, including a malformed URL or a non-200 reply, gives null.
            return readResponseBody(openConnection(resource, 0), verbose);
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    public static byte[] readResponseBody(HttpURLConnection connection, boolean verbose)
    {
        try
        {
            // getResponseCode sends the request; errors there also return null.
            return readResponseBody(connection, connection.getResponseCode(), verbose);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    
    /**
     * Only HTTP 200 is read; every other code is logged and gives null.
     */
    public static byte[] readResponseBody(HttpURLConnection connection, int response, boolean verbose)
    {
        byte[] result = null;
        InputStream stream = null;
        try
        {
            if (response == HttpURLConnection.HTTP_OK)
            {
                int contentLength = FileUtils.getContentLength(connection, verbose);
                
                GameDebug.logWarning("contentLength=" + contentLength);
                
                stream = connection.getInputStream();
                byte[] buffer;
                // Without a usable content-length the body is read in 8 KB chunks, each appended
                // by reallocating the array; an empty body leaves the result null.
                if (contentLength <= 0)
                {
                    GameDebug.logWarning("Reading content the hard way...");
                    
                    byte[] tmpBuf = new byte[8192];
                    buffer = null;
                    int readCount = 0;
                    while ((readCount = stream.read(tmpBuf)) != -1)
                    {
                        GameDebug.logWarning("readCount=" + readCount);
                        if (readCount > 0)
                        {
                            if (buffer == null)
                            {
                                buffer = new byte[readCount];
                                System.arraycopy(tmpBuf, 0, buffer, 0, readCount);
                            }
                            else
                            {
                                byte[] dbuf = new byte[buffer.length + readCount];
                                System.arraycopy(buffer, 0, dbuf, 0, buffer.length);
                                System.arraycopy(tmpBuf, 0, dbuf, buffer.length, readCount);
                                buffer = dbuf;
                            }
                        }
                    }
                }
                else
                {
                    // With a known length, reading stops after that many bytes or at end of
                    // stream, so a short body gives a shorter array; the initial capacity is
                    // capped at 8 KB.
                    ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(contentLength, 8192));
                    byte[] tmpBuf = new byte[8192];
                    int offset = 0;
                    while (offset < contentLength)
                    {
                        int readCount = stream.read(tmpBuf, 0, Math.min(tmpBuf.length, contentLength - offset));
                        if (readCount == -1)
                            break;
                        received.write(tmpBuf, 0, readCount);
                        offset += readCount;
                    }
                    buffer = received.toByteArray();
                }
                result = buffer;
                stream.close();
            }
            else
            {
                GameDebug.logWarning("Bad response code: " + response);
            }
        }
        catch (Exception ex)
        {
            // On error the stream is closed and the connection disconnected; result is still null
            // unless the error came from the final close.
            GameDebug.logError("Error reading response body: " + ex, ex);
            try
            {
                if (stream != null)
                    stream.close();
            }
            catch (Exception closeError)
            {
            }
            connection.disconnect();
        }
        return result;
    }

    public final static byte[] toBytes(char[] oldData)
    {
        return toBytes(oldData, false);
    }
    
    // Keeps the low byte of each char; optionally appends a zero byte.
    public final static byte[] toBytes(char[] oldData, boolean appendNull)
    {
        byte[] data = new byte[oldData.length + (appendNull ? 1 : 0)];
        for (int i = 0; i < oldData.length; i++)
        {
            data[i] = (byte)oldData[i];
        }
        if (appendNull)
        {
            data[oldData.length] = 0;
        }
        return data;
    }
    
    public final static char[] toNullTerminatedChars(String str, int maxLength)
    {
        char[] chars = str.toCharArray();
        // "hello" with maxLength 3 gives h, e, l, 0; the array is always one longer than the chars
        // copied.
        int sharedLen = Math.min(chars.length, maxLength);
        char[] toReturn = new char[sharedLen + 1];

        for (int i = 0; i < sharedLen; i++)
        {
            toReturn[i] = chars[i];
        }
        toReturn[sharedLen] = 0;
        
        return toReturn;
    }

    public final static char[] toNullTerminatedChars(String str)
    {
        char[] chars = str.toCharArray();
        char[] toReturn = new char[chars.length + 1];

        for (int i = 0; i < chars.length; i++)
        {
            toReturn[i] = chars[i];
        }
        toReturn[chars.length] = 0;

        return toReturn;
    }

    public static final boolean[] toBooleans(byte[] arr)
    {
        boolean[] res = new boolean[arr.length];
        for (int i = 0; i < res.length; i++)
        {
            // Only positive bytes are true; zero and the negative values 0x80 to 0xFF are false.
            res[i] = arr[i] > 0;
        }
        return res;
    }

    public static void clearBytes(byte[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            array[i] = 0;
        }
    }

    public static void clearChars(char[] array)
    {
        for (int i = 0; i < array.length; i++)
        {
            array[i] = '\0';
        }
    }

    public static boolean readBoolean(FileInputStream fis) throws IOException
    {
        // Any byte but 1, and end of file (-1), reads as false.
        return fis.read() == 1;
    }

    public static byte[] readFile(File f) throws IOException
    {
        // Whole file through readFileBytes, including its large-file warning.
        return readFileBytes(f, 0);
    }

    // Reads "key=value" lines from properties.dat in the save dir; lines starting with # are skipped.
    public static CaseInsensitiveHashtable loadProperties()
    {
        FileReader reader = null;
        try
        {
            CaseInsensitiveHashtable properties = new CaseInsensitiveHashtable();
            // properties.dat is the file that loadRawResources copies out of the raw resources.
            String path = getSaveDir() + "properties.dat";
            reader = new FileReader(new File(path));
            String line;
            while ((line = readLine(reader)) != null)
            {
                // readLine trims, so an indented # line also counts as a comment.
                if (line.startsWith("#"))
                    continue;
                // The split is at the first '=', so values may contain '=': "url = a=b" gives key
                // "url" and value "a=b". Lines with no '=' are ignored.
                int separator = line.indexOf("=");
                if (separator != -1)
                {
                    properties.put(line.substring(0, separator).trim(), line.substring(separator + "=".length()).trim());
                }
            }
            return properties;
        }
        catch (Exception ex)
        {
            GameDebug.logWarning("Failed to get properties file.");
            // A missing or unreadable file gives null, not an empty table.
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception ex)
                {
                }
            }
        }
    }

    public static int getX(MotionEvent event, int index)
    {
        int ret = 0;
        if (GameLet.instance.sdkVersion < 5) // Android 2.0
        {
            GameDebug.logWarning("API level too low for getX()");
        }
        else
        {
            try
            {
                Method method = findMethod("android.view.MotionEvent", "getX", intParamTypes);
                // getX(int) returns a float; intValue truncates toward zero, so 12.9 gives 12, and
                // getY below does the same.
                ret = ((Float)method.invoke(event, new Integer(index))).intValue();
            }
            catch (Exception ex)
            {
                GameDebug.logError("Error with reflectedMotionEventGetX", ex);
                ret = 0;
            }
        }
        return ret;
    }

    public static int getY(MotionEvent event, int index)
    {
        int ret = 0;
        if (GameLet.instance.sdkVersion < 5) // Android 2.0
        {
            GameDebug.logWarning("API level too low for getY()");
        }
        else
        {
            try
            {
                Method method = findMethod("android.view.MotionEvent", "getY", intParamTypes);
                ret = ((Float)method.invoke(event, new Integer(index))).intValue();
            }
            catch (Exception ex)
            {
                GameDebug.logError("Error with reflectedMotionEventGetY", ex);
                ret = 0;
            }
        }
        return ret;
    }

    public static int getMotionEventSource(MotionEvent event)
    {
        // SOURCE_TOUCHSCREEN is assumed below API 9 and whenever reflection fails.
        int ret = InputDevice.SOURCE_TOUCHSCREEN;
        if (GameLet.instance.sdkVersion < 9) // Android 2.3
        {
            // returns the default
        }
        else
        {
            try
            {
                Method method = findMethod("android.view.MotionEvent", "getSource", null);
                ret = (Integer)method.invoke(event);
            }
            catch (Exception ex)
            {
                GameDebug.logError("Error with reflectedMotionEventGetSource", ex);
                ret = InputDevice.SOURCE_TOUCHSCREEN;
            }
        }
        return ret;
    }

    public static int readInt(FileInputStream fis) throws IOException
    {
        // Big-endian, matching writeInt; a -1 from end of file sets every bit, so a fully
        // exhausted stream gives -1.
        return ((fis.read() << 24)) | ((fis.read()) << 16)
               | ((fis.read()) << 8) | ((fis.read()));
    }

    public static SettingsStore parseMixedHash(String text)
    {
        // The String form collapses whitespace first through normalizeWhitespace.
        return parseMixedHash(text.toCharArray(), false);
    }
    
    public static SettingsStore parseMixedHash(char[] text, boolean smartWhitespace)
    {
        try
        {
            SettingsStore hash = new SettingsStore();
            
            // Recursive calls pass true because their text is a slice of input that was already
            // normalized.
            if (smartWhitespace == false)
            {
                // collapse whitespace before parsing
                text = normalizeWhitespace(text);
            }
            
            GameDebug.logWarning("Parsing JSON as MixedHash:");
            GameDebug.logChars(text);
            
            // State: inBrace is the brace depth; twoCurlyBraceBegin marks the start of an open
            // quoted string or a depth-2 object; fieldName holds a key awaiting its value;
            // currentHasEq is set once its ':' is seen; colonBegin is where a bare value starts;
            // quotes tracks an open string.
            int inBrace = 0;
            boolean ignore = false;
            
            int twoCurlyBraceBegin = -1;
            boolean currentHasEq = false;
            boolean currentIsArray = false;
            Vector arraySwitchyThing = null;
            String fieldName = null;
            int colonBegin = -1;
            boolean quotes = false;
            
            for (int i = 0; i < text.length; i++)
            {
                // At depth 2 and deeper only braces are examined, so quotes, colons and commas in
                // a nested object are left to the recursive call; braces inside nested strings
                // still change the depth.
                if (inBrace >= 2)
                {
                    // Nested objects are collected whole and parsed recursively.
                    if (text[i] == '}')
                    {
                        inBrace--;
                        if (inBrace == 1)
                        {
                            // The slice runs from the nested '{' through this '}', e.g. {"b": 2}
                            // for "a": {"b": 2}, and becomes a store under the pending key or an
                            // element of the open array.
                            char[] forParse = new char[i - twoCurlyBraceBegin + 1];
                            System.arraycopy(text, twoCurlyBraceBegin, forParse, 0, forParse.length);
                            SettingsStore test = parseMixedHash(forParse, true);
                            if (currentIsArray)
                            {
                                arraySwitchyThing.addElement(test);
                            }
                            else if (currentHasEq)
                            {
                                hash.putStore(fieldName, test);
                                currentHasEq = false;
                                fieldName = null;
                            }
                            else
                            {
                                throw new Exception("Freak error at char " + i + ". Out of second level curvy brace but not a value.");
                            }
                        }
                    }
                    else if (text[i] == '{')
                    {
                        inBrace++;
                    }
                }
                else
                {
                    // A backslash sets ignore and skips the reset at the loop end, so the next
                    // character is taken literally; an escaped quote neither opens nor closes a
                    // string, and the backslash stays in the captured text.
                    if (text[i] == '\\' && ignore == false)
                    {
                        ignore = !ignore;
                        continue;
                    }
                    else if (text[i] == '"' && ignore == false)
                    {
                        // The opening quote marks the start; the closing one yields a key if no
                        // ':' is pending, otherwise a string value stored under fieldName.
                        if (quotes == false)
                            twoCurlyBraceBegin = i + 1;
                        else
                        {
                            if (currentHasEq == false)
                                fieldName = new String(text, twoCurlyBraceBegin, i - twoCurlyBraceBegin);
                            else
                            {
                                hash.putString(fieldName, new String(text, twoCurlyBraceBegin, i - twoCurlyBraceBegin));
                                fieldName = null;
                                currentHasEq = false;
                            }
                            twoCurlyBraceBegin = -1;
                        }
                        quotes = !quotes;
                    }
                    else if (text[i] == ':' && quotes == false)
                    {
                        // Text after the colon up to the next ',' or '}' becomes the bare value,
                        // unless a string, object or array claims the key first.
                        currentHasEq = true;
                        colonBegin = i + 1;
                    }
                    else if (text[i] == '{' && quotes == false)
                    {
                        inBrace++;
                        if (inBrace == 2)
                        {
                            // A depth-2 object must follow a key, otherwise parsing fails.
                            if (currentHasEq)
                                twoCurlyBraceBegin = i;
                            else
                            {
                                throw new Exception("Failed to parse JSON, bad second level curvy brace with no key at " + i + "...");
                            }
                        }
                    }
                    else if (text[i] == '[' && quotes == false)
                    {
                        // Arrays hold objects only: each depth-2 object that closes while
                        // currentIsArray is set adds a store, and ']' stores the list under the
                        // key.
                        if (currentHasEq)
                        {
                            arraySwitchyThing = new Vector();
                            currentIsArray = true;
                        }
                        else
                        {
                            throw new Exception("Failed to parse JSON, in bracket but no key has been parsed at " + i + "...");
                        }
                    }
                    else if (text[i] == ']' && quotes == false)
                    {
                        if (currentHasEq)
                        {
                            currentIsArray = false;
                            hash.putList(fieldName, arraySwitchyThing);
                            currentHasEq = false;
                            arraySwitchyThing = null;
                            fieldName = null;
                        }
                        else
                        {
                            throw new Exception("Failed to parse JSON, in bracket but no key has been parsed at " + i + "...");
                        }
                    }
                    else if ((text[i] == ',' || text[i] == '}') && quotes == false && fieldName != null && currentIsArray == false)
                    {
                        // Bare values: in { "n": 5, "ok": true } the ',' after 5 stores the int 5
                        // and the '}' after true stores a boolean. A string or store value has
                        // already cleared fieldName, so the following comma does nothing.
                        String sub = new String(text, colonBegin, i - colonBegin).trim();
                        try
                        {
                            int x = Integer.parseInt(sub);
                            hash.putInt(fieldName, x);
                            fieldName = null;
                            currentHasEq = false;
                        }
                        catch (Exception ex)
                        {
                            try
                            {
                                // Only true or false, in any letter case, are accepted as
                                // booleans; other text such as 1.5 or null throws.
                                if (!sub.equalsIgnoreCase("true") && !sub.equalsIgnoreCase("false"))
                                    throw new Exception(sub);
                                boolean y = Boolean.parseBoolean(sub);
                                hash.putBoolean(fieldName, y);
                                fieldName = null;
                                currentHasEq = false;
                            }
                            catch (Exception ex2)
                            {
                                throw new Exception("Error at " + i + " could not parse assumed integer or boolean: " + sub);
                            }
                        }
                    }
                }
                
                // Reset here so ignore lasts for exactly one character after a backslash.
                ignore = false;
            }
            
            return hash;
        }
        catch (Throwable ex)
        {
            // Every failure, including the parser's own checked Exceptions, propagates as thrown,
            // not wrapped, through rethrowUnchecked.
            throw FileUtils.<RuntimeException>rethrowUnchecked(ex);
        }
    }

    // Collapses runs of whitespace into single spaces.
    public static char[] normalizeWhitespace(char[] text)
    {
        char[] result;
        // Example: "  a \t b " gives " a b": leading whitespace leaves an empty first word, which
        // turns into one leading space, and trailing whitespace is dropped. Null or empty input
        // gives an empty array.
        if (text != null && text.length != 0)
        {
            Vector words = new Vector();
            boolean inWhitespace = false;
            int wordStart = 0;
            for (int i = 0; i < text.length; i++)
            {
                if (isWhitespace(text[i]))
                {
                    if (!inWhitespace)
                    {
                        // A word ends at the first whitespace after it; wordStart moves only when
                        // a non-whitespace char follows whitespace.
                        words.addElement(new String(text, wordStart, i - wordStart));
                    }
                    inWhitespace = true;
                }
                else
                {
                    wordStart = inWhitespace ? i : wordStart;
                    inWhitespace = false;
                }
            }
            if (!isWhitespace(text[text.length - 1]))
            {
                words.addElement(new String(text, wordStart, text.length - wordStart));
            }
            String joined = "";
            for (int i = 0; i < words.size(); i++)
            {
                if (i == 0)
                    joined = (String)words.elementAt(i);
                else
                    joined = joined + " " + (String)words.elementAt(i);
            }
            result = joined.toCharArray();
        }
        else
        {
            result = new char[0];
        }
        return result;
    }

    // Formats cents as dollars; zero is shown as FREE.
    public static String formatMoney(int value)
    {
        if (value == 0)
            return "FREE";
        else
        {
            // Value is in cents: 1234 gives "$12.34" and 5 gives "$0.05".
            int cents = value % 100;
            return "$" + (value / 100) + "." + (cents < 10 ? "0" + cents : "" + cents);
        }
    }
    
    public static String truncate(String str, int maxLength)
    {
        return str.length() <= maxLength ? str : str.substring(0, maxLength);
    }

    public static String bytesToString(byte[] array)
    {
        int i;
        // Stops at the first zero byte or the end; each byte widens to char as a signed value, so
        // only 0x01 to 0x7F map to themselves.
        for (i = 0; i < array.length && array[i] != 0; i++)
        {
        }
        char[] chars = new char[i];
        for (i = 0; i < chars.length; i++)
        {
            chars[i] = (char)array[i];
        }
        return new String(chars);
    }

    // Unqualified class names are looked up in com.nordanix.android.
    public static Field findField(String className, String field)
    {
        Field result = null;
        try
        {
            // Same package rule as findMethod; getField finds public fields only, and any failure
            // gives null, so a caller's getInt then throws into its own catch.
            String fullName = (className.indexOf(".") == -1 ? "com.nordanix.android." : "") + className;
            Class reflectedClass = Class.forName(fullName);
            result = reflectedClass.getField(field);
        }
        catch (ClassNotFoundException ex)
        {
            GameDebug.logError("Error getting field (class): " + className + "." + field + "()", ex);
        }
        catch (NoSuchFieldException ex)
        {
            GameDebug.logError("Error getting field (field): " + className + "." + field + "()", ex);
        }
        catch (SecurityException ex)
        {
            GameDebug.logError("Error getting field (security): " + className + "." + field + "()", ex);
        }
        return result;
    }

    /**
     * Looks up a method taking one int; showQuitPrompt uses it for its dialog callback.
     */
    public static Method findIntMethod(String className, String method)
    {
        return findMethod(className, method, intParam);
    }

    public static void loadRawResources()
    {
        // Each copy lands in the save dir, overwriting; all four names are in excludedFileNames,
        // so they are never backed up and do not count as save data. The same test resource is
        // written under two names.
        FileUtils.copyRawResource(R.raw.properties, "properties.dat");
        FileUtils.copyRawResource(R.raw.events, "events.dat");
        FileUtils.copyRawResource(R.raw.events_test, "events-test.dat");
        FileUtils.copyRawResource(R.raw.events_test, "events_test.dat");
    }

    public static void detectDevice(int sdkVersion, String deviceVersion)
    {
        // Model strings are matched by substring anywhere in deviceVersion.
        final boolean isSamsungSCHI500 = deviceVersion.indexOf("SCH-I500") != -1;
        final boolean isSamsungSGHI897 = deviceVersion.indexOf("SGH-I897") != -1;
        final boolean isSamsungGalaxy = isSamsungSCHI500 || isSamsungSGHI897;
        final boolean isSamsungSCHI800 = deviceVersion.indexOf("SCH-I800") != -1;
        
        deviceDetected = true;
        
        // Every branch sets deviceFlag to false, so after this call it stays false until
        // setDeviceFlag changes it.
        if (isSamsungGalaxy) // galaxy
        {
            deviceFlag = false;
        }
        else if (isSamsungSGHI897) // captivate
        {
            deviceFlag = false;
        }
        else if (isSamsungSCHI800)
        {
            deviceFlag = false;
        }
        else
        {
            deviceFlag = false;
        }
        
        // notSchI500 is false only when the first model string checked appears.
        notSchI500 = !isSamsungSCHI500;

        // Example: sdkVersion 7 gives preAndroid22 true, android22Plus false and android22OrBelow
        // true; 8 or more gives the opposite three values.
        if (sdkVersion < 8)
        {
            preAndroid22 = true;
        }
        else
        {
            preAndroid22 = false;
        }
        
        if (sdkVersion <= 7) // android 2.1 and below
        {
            android22Plus = false;
            android22OrBelow = true;
        }
        else if (sdkVersion >= 8) // android 2.2 and above
        {
            if (sdkVersion >= 9)
            {
                GameDebug.logWarning("*** WARNING: Video playback behavior not verified on Android 2.3 and above. Defaulting to Android 2.2 behavior. Please test thoroughly.");
            }
            
            android22Plus = true;
            android22OrBelow = false;
        }

        // The video flags are set; movieEvent may run now.
        initialized = true;
    }

    /**
     * postMessage15 always runs; only a return code of -1 also queues the activity's destruction.
     */
    public static void onQuitResult(int returnCode)
    {
        GameDebug.logWarning("quitGameCallback: " + returnCode);

        GameLet.instance.postMessage15();

        if (returnCode == -1)
            GameLet.instance.queueDestroy();
    }

    public static void sleep(long time)
    {
        try
        {
            // An interruption is logged and the method returns early.
            Thread.sleep(time);
        }
        catch (Exception ex)
        {
            GameDebug.logError("Sleep for " + time + "ms interrupted...somehow.", ex);
        }
    }

    // Deletes everything inside the directory; the directory itself is kept.
    public static void deleteRecursively(File f)
    {
        // A plain file argument is not deleted; only the contents of a directory are.
        GameDebug.logWarning("rmrf(" + f.getAbsolutePath() + ")");
        if (f.isDirectory())
        {
            File[] fList = f.listFiles();
            if (fList == null)
            {
                GameDebug.logWarning("Dir is empty...");
                return;
            }
            for (int i = 0; i < fList.length; i++)
            {
                // Subdirectories are emptied first, since delete removes only empty directories.
                boolean isDirectory = fList[i].isDirectory();
                if (isDirectory)
                {
                    deleteRecursively(fList[i]);
                }
                // Failures are logged, not thrown, and the loop continues with the next entry.
                if (fList[i].delete())
                {
                    GameDebug.logWarning("Deleted " + (isDirectory ? "directory" : "file") + " successfully: " + fList[i].getAbsolutePath());
                }
                else
                {
                    GameDebug.logWarning("!!!CANNOT DELETE " + (isDirectory ? "DIRECTORY" : "FILE") + "!!!: " + fList[i].getAbsolutePath());
                }
            }
        }
    }

    // Writes the string one byte per char, followed by a zero byte.
    public static void writeByteString(FileOutputStream fos, String string) throws IOException
    {
        // Each char keeps only its low byte; readString reads this layout back.
        writeBytes(fos, FileUtils.toBytes(string.toCharArray(), true));
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // Type erasure makes the cast unchecked, so the original throwable is thrown unchanged;
        // the declared return type lets callers write throw before the call to satisfy flow
        // analysis.
        throw (T)thrown;
    }
}
