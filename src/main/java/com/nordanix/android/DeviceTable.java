package com.nordanix.android;

/**
 * Per-device tables read by GameLet.selectLibrary, updateSmallScreenFlag and selectDeviceLibrary.
 * A null table means "no variants": this build has one game library (GameLet.libraryPath) and one
 * data file (GameLet.dataFileName, resFileChecksum, resFileSize, resFileUrlKey), so only the screen
 * tiers and the special files are given.
 */
public class DeviceTable
{
	// Library variants: index 0 with ATITC textures, 1 for small (HVGA) screens.
	public static String[] libraryNames = null;
	/**
	 * Null, like the size table below: one library only.
	 */
	public static long[] libraryFileChecksums = null;
	public static long[] libraryFileSizes = null;

	// Slot -> data index. Slots 0-3 are the screen tiers (min side <=320, <=540, <1280, >=1280);
	// slots 4-7, 8-11 and 12-15 the same tiers for the texture-format variants (atitcSupported,
	// tier2Supported, tier3Supported), where an entry below the slot's offset means none. A 0 in
	// slot 2 or 3 makes the tier fall back to the one below.
	public static int[] tierIndexes = { 0, 1, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	// Data-file variants by data index.
	public static long[] dataFileChecksums = null;
	/**
	 * Null, like the URL keys below: one data file only.
	 */
	public static long[] dataFileSizes = null;
	public static String[] resFileUrlKeys = null;

	// Special files by data index: the files one download stream is split into (in the folder of
	// the data file), the properties key of that stream's URL, and the size of each file.
	private static final String[] specialFileNames = { "spacebros_1.res", "spacebros_2.res" };
	/**
	 * Pair with specialFileNames by position: 262144 (256 KiB) and 131072 (128 KiB), 393216 bytes
	 * in all.
	 */
	private static final int[] specialSizes = { 262144, 131072 };

	/**
	 * All four data indexes share the same arrays, so editing one entry changes every tier.
	 */
	public static String[][] specialFileTable = { specialFileNames, specialFileNames, specialFileNames, specialFileNames };
	/**
	 * Every tier reads the same URL key.
	 */
	public static String[] specialFileUrls = { "Glu-Special-Res-File-URL", "Glu-Special-Res-File-URL", "Glu-Special-Res-File-URL", "Glu-Special-Res-File-URL" };
	public static int[][] specialFileSizeTable = { specialSizes, specialSizes, specialSizes, specialSizes };
}
