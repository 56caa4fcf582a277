/*
 * Classifies the running device from its model, manufacturer and device strings into static flags
 * that the query methods only read. detectDevice must run before any query, because every flag
 * starts false. Matching is case-insensitive and uses substring or exact checks; several codename
 * checks also require a manufacturer substring. It also records whether the device is on LTE and
 * logs that value.
 */
package com.nordanix.android;

public class DeviceProfile {

    public static boolean isHtcDesire = false;
    public static boolean isSuperSonic = false;
    public static boolean isSpeedy = false;
    public static boolean isAdr6300 = false;
    public static boolean isNexusOne = false;
    public static boolean isMecha = false;
    public static boolean isVision = false;
    public static boolean isC710h = false;
    public static boolean isAloha = false;
    public static boolean isDroid = false;
    public static boolean isDroidX = false;
    public static boolean isOlympus = false;
    public static boolean isAries = false;
    public static boolean isSonyEricssonR800 = false;;
    public static boolean isShooterU = false;
    public static boolean hasLte = false;
    public static boolean isShooterService = false;

    public static void detectDevice(String model, String manufacturer, String device) {
        // All three inputs must be non-null. Trimming and lowercasing make " Nexus One" match
        // "nexus one".
        model = model.trim().toLowerCase();
        manufacturer = manufacturer.trim().toLowerCase();
        device = device.trim().toLowerCase();
        isHtcDesire = (model.indexOf("htc desire") != -1);
        isAdr6300 = (model.indexOf("adr6300") != -1);
        isNexusOne = (model.indexOf("nexus one") != -1);
        // Droid needs an exact model match, so "droid 2" stays false. DroidX matches any model
        // containing "mb810" or "droidx".
        isDroid = (model.equals("droid") || model.equals("milestone"));
        isDroidX = (model.indexOf("mb810") != -1) || (model.indexOf("droidx") != -1);
        isAries = (model.indexOf("aries") != -1);
        isC710h = (model.indexOf("c710h") != -1);
        // Codename flags also require the maker's name, so a device called "vision" from a
        // manufacturer without "htc" in its name stays false.
        isAloha = (device.equals("aloha") && (manufacturer.indexOf("lg") != -1));
        isOlympus = (device.equals("olympus") && (manufacturer.indexOf("motorola") != -1));
        isVision = (device.equals("vision") && (manufacturer.indexOf("htc") != -1));
        isSuperSonic = (device.equals("supersonic") && (manufacturer.indexOf("htc") != -1));
        isSpeedy = (device.equals("speedy") && (manufacturer.indexOf("htc") != -1));
        isMecha = (device.equals("mecha") && (manufacturer.indexOf("htc") != -1));
        isSonyEricssonR800 = manufacturer.equals("sony ericsson") && device.startsWith("r800");
        // Both shooter flags are set only for an HTC manufacturer, a loadable
        // android.os.IDisplayService$Stub class, and the exact device "shooteru". They are only
        // ever set to true, so a later call does not clear them.
        if (manufacturer.toLowerCase().indexOf("htc") != -1) {
            if (FileUtils.isClassAvailable("android.os.IDisplayService$Stub")) {
                if (device.toLowerCase().equals("shooteru")) {
                    isShooterService = true;
                    isShooterU = true;
                }
            }
        }
        hasLte = FileUtils.isOnLte();
        GameDebug.logWarning("device... lte=" + hasLte);
    }

    public static boolean isLargeDisplay() {
        // If distinct multitouch is reported the answer is true outright. Otherwise only a Nexus
        // One or HTC Desire counts.
        return FileUtils.hasDistinctMultiTouch() ? true : isNexusOne || isHtcDesire;
    }

    public static boolean isSupported() {
        boolean supported = isDroid || isAloha;
        supported = true;
        return supported;
    }

    public static boolean isAriesDevice() {
        return isAries;
    }

    public static boolean needsCompat() {
        // True if any of these eight model or codename flags was set by detectDevice.
        return isNexusOne || isHtcDesire || isAdr6300 || isC710h || isAloha
                || isVision || isSuperSonic || isMecha;
    }

    public static boolean isNeverEnabled() {
        return false;
    }

    public static boolean hasSonyR800() {
        return isSonyEricssonR800;
    }

    public static boolean isDroidOrAloha() {
        return isDroid || isAloha;
    }

    public static boolean isShooterServiceActive() {
        return isShooterService;
    }

    public static boolean isMechaDevice() {
        return isMecha;
    }

    public static boolean isShooterServiceAlt() {
        return isShooterService;
    }
    
    public static boolean isShooterU() {
    	return isShooterU;
    }
}
