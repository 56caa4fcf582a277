package com.nordanix.android;

/**
 * Static bridge into the native game library. The wrappers turn Java strings into byte arrays
 * before the native call.
 */
public class GluJNI
{
    public static int initResources()
    {
        // The data and save dirs are passed with no trailing slash, and the Fb dir with one. Keep
        // that mix when changing any of these paths.
        String s = FileUtils.stripTrailingSlash(FileUtils.getExternalDataDir());
        // The no-media marker is written into the data dir before native code is given the paths.
        FileUtils.createNoMediaFile(s);
        initResPaths(FileUtils.toBytes(s), FileUtils.toBytes(FileUtils.stripTrailingSlash(FileUtils.getSaveDir())), FileUtils.toBytes(FileUtils.withTrailingSlash(FileUtils.getFbDir())));
        // Always returns 0.
        return 0;
    }

    public static int sendSystemEvent(int i)
    {
        // A system event with a zero second argument and no payload.
        return systemEvent(i, 0, null);
    }

    public static int sendIapEvent(int msgID, int i, String data)
    {
        // data must not be null, because toCharArray is called on it directly.
        byte abyte0[] = FileUtils.toBytes(data.toCharArray(), true);
        return iapCallbackEvent(msgID, i, abyte0);
    }

    public static long computeChecksum(String s, int msgID1, int msgID2, int msgID3)
    {
        byte abyte0[] = FileUtils.toBytes(s.toCharArray());
        // The byte length goes across separately from the array.
        return nativeChecksum(abyte0, abyte0.length, msgID1, msgID2, msgID3);
    }

    public static void sendFacebookEvent(int msgID, int i, byte abyte0[])
    {
        javaToNativeFacebook(msgID, i, abyte0, null);
    }

    public static native int initNativeLibrary(int msgID, int i, int j, byte abyte0[], byte abyte1[], byte abyte2[], byte abyte3[], byte abyte4[], byte abyte5[], byte abyte6[], byte abyte7[], byte abyte8[], byte abyte9[], byte abyte10[], byte abyte11[]);

    public static native int initJNILink(byte abyte0[], int msgID);

    public static native void closeJNILink();

    public static native void setJavaGeneratedConstants(int msgID, int b, int b1, int b2, int b3, int b4, int b5, int b6, int b7,
            int b8, int b9, int b10, int b11, int b12, int b13, int b14, int b15, int b16);

    public static native void updateTime(int i);

    public static native void initGLAttributes(int redBits, int greenBits, int blueBits, int alphaBits, int depthBits);

    public static native void tickAndDraw(int msgID, int i);

    public static native void pointerPressed(int msgID, int i, int j);

    public static native void pointerReleased(int msgID, int i, int j);

    public static native void pointerDragged(int msgID, int i, int j);

    public static native int systemEvent(int msgId, int msgID1, byte abyte0[]);

    public static native void keyPressed(int i);

    public static native void keyReleased(int i);

    public static native void initResPaths(byte abyte0[], byte abyte1[], byte abyte2[]);

    public static native void gnsCallbackEvent(int msgID, int msgID1, byte abyte0[]);

    public static native int iapCallbackEvent(int msgID, int msgID1, byte abyte0[]);

    public static native long nativeChecksum(byte abyte0[], int msgID, int msgID1, int msgID2, int msgID3);

    public static native void javaToNativeFacebook(int msgID, int msgID1, byte abyte0[], char achar[][]);

    public static native void requestAudioData();
}
