/*
 * Static helpers that convert Java strings to byte arrays through FileUtils and pass them to the
 * native entry points declared here, next to the raw native declarations themselves. initResources
 * prepares three directory paths and hands them to initResPaths in one call. The event helpers
 * fill in default arguments for systemEvent, iapCallbackEvent, nativeChecksum and
 * javaToNativeFacebook.
 */
package com.nordanix.android;

public class GluJNI
{
    public static int initResources()
    {
        // The data and save directories lose any trailing slash, while the third directory is
        // given one; the marker file from createNoMediaFile is created in the data directory
        // before native code receives the path.
        String dataDir = FileUtils.stripTrailingSlash(FileUtils.getExternalDataDir());
        FileUtils.createNoMediaFile(dataDir);
        initResPaths(FileUtils.toBytes(dataDir), FileUtils.toBytes(FileUtils.stripTrailingSlash(FileUtils.getSaveDir())), FileUtils.toBytes(FileUtils.withTrailingSlash(FileUtils.getFbDir())));
        // Always returns 0; nothing from the calls above changes the value.
        return 0;
    }

    public static int sendSystemEvent(int command)
    {
        // Sends the command with arg 0 and no payload, and returns whatever the native side
        // returns.
        return systemEvent(command, 0, null);
    }

    public static int sendIapEvent(int msgID, int i, String data)
    {
        // data must be non-null, since toCharArray is called on it directly.
        byte abyte0[] = FileUtils.toBytes(data.toCharArray(), true);
        return iapCallbackEvent(msgID, i, abyte0);
    }

    public static long computeChecksum(String path, int size, int block, int step)
    {
        byte pathBytes[] = FileUtils.toBytes(path.toCharArray());
        // The length passed is that of the converted byte array, not the String length.
        return nativeChecksum(pathBytes, pathBytes.length, size, block, step);
    }

    public static void sendFacebookEvent(int event, int arg, byte data[])
    {
        // This helper always passes null as the final char list argument.
        javaToNativeFacebook(event, arg, data, null);
    }

    public static native int initNativeLibrary(int screenWidth, int screenHeight, int sdkVersion, byte locale[], byte displayLanguage[], byte countryCode[], byte deviceUdid[], byte version[], byte versionMajor[], byte versionMinor[], byte versionPatch[], byte sdkVersionString[], byte osRelease[], byte timeZoneId[], byte deviceModel[]);

    public static native int initJNILink(byte libraryPath[], int flags);

    public static native void closeJNILink();

    public static native void setJavaGeneratedConstants(int adsEnabled, int constant1, int smallScreen, int screenTier, int hardKeyboard, int soundEnabled, int musicEnabled, int largeLayout, int largeDisplay,
            int noIapStore, int deviceSupported, int onlinePlayDisabled, int deviceClass, int constant13, int sonyR800, int constant15, int constant16, int constant17);

    public static native void updateTime(int elapsedMillis);

    public static native void initGLAttributes(int redBits, int greenBits, int blueBits, int alphaBits, int depthBits);

    public static native void tickAndDraw(int width, int height);

    public static native void pointerPressed(int pointerId, int x, int y);

    public static native void pointerReleased(int pointerId, int x, int y);

    public static native void pointerDragged(int pointerId, int x, int y);

    /**
     * Shares its name with GluJNICallback.systemEvent, but as a native method it carries calls
     * from Java into native code.
     */
    public static native int systemEvent(int command, int arg, byte data[]);

    public static native void keyPressed(int keyCode);

    public static native void keyReleased(int keyCode);

    public static native void initResPaths(byte dataDir[], byte saveDir[], byte fbDir[]);

    public static native void gnsCallbackEvent(int gnsId, int event, byte data[]);

    public static native int iapCallbackEvent(int msgID, int msgID1, byte abyte0[]);

    public static native long nativeChecksum(byte path[], int pathLength, int size, int block, int step);

    public static native void javaToNativeFacebook(int event, int arg, byte data[], char list[][]);

    public static native void requestAudioData();
}
