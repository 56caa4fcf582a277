package com.nordanix.android;

/**
 * Layout of the settings switches. SwitchWidget builds its Widget from settings.labelFont and
 * settings.labelColor as the row width and row height.
 */
public class GnsLayout
{
	public static GnsLayout settings = null;
	
	// touch slack around the switch image
	public static int thumbRadius = 8;
	public static int marginMedium = 12;
	
	public int labelFont = 1;
	public int labelColor = 1;
	
	public GnsLayout(int rowWidth, int rowHeight)
	{
		labelFont = rowWidth;
		labelColor = rowHeight;
		
		thumbRadius = FileUtils.scaleToScreen(8);
		marginMedium = GnsPanel.marginMedium;
	} // constructor
} // class GnsLayout
