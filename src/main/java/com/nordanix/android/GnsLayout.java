package com.nordanix.android;

/**
 * Layout of the settings switches. SwitchWidget builds its Widget from settings.rowWidth and
 * settings.rowHeight.
 */
public class GnsLayout
{
	public static GnsLayout settings = null;
	
	// touch slack around the switch image
	public static int thumbRadius = 8;
	public static int marginMedium = 12;
	
	public int rowWidth = 1;
	public int rowHeight = 1;
	
	public GnsLayout(int rowWidth, int rowHeight)
	{
		this.rowWidth = rowWidth;
		this.rowHeight = rowHeight;
		
		thumbRadius = FileUtils.scaleToScreen(8);
		// Copies GnsPanel's scaled margin, so a GnsPanel has to be built first, as NavWidgetPanel
		// does.
		marginMedium = GnsPanel.marginMedium;
	} // constructor
} // class GnsLayout
