// Stand-in for the Flurry AppCircle offer image size: a plain holder.
package com.flurry.android;

public class AdImage
{
	private final int width;
	private final int height;


	public AdImage(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public int a() { return height; }

	public int b() { return width; }
}
