package com.nordanix.android;

/**
 * Default config chooser of a ModifiedGLSurfaceView: accepts any config with at least 4 bits of
 * red, green and blue (and a 16-bit depth buffer when asked), then takes the one closest to RGB
 * 565, so a 4444 or 555 config still does when there is no 565 one.
 */
class Rgb444ConfigChooser extends ConfigChooser
{
	public Rgb444ConfigChooser(ModifiedGLSurfaceView view, boolean withDepthBuffer)
	{
		super(view, 4, 4, 4, 0, withDepthBuffer ? 16 : 0, 0);
		// The 4-bit minimums went to the superclass; these sizes are what the closest match is
		// measured against.
		redSize = 5;
		greenSize = 6;
		blueSize = 5;
	} // constructor
}
