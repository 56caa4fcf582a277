// Stand-in for the Flurry AppCircle offer: a plain holder of what a run or test gives.
package com.flurry.android;

public class ad
{
	private final long id;
	private final String name;
	private final String description;
	private final String imageData;
	private final AdImage image;


	public ad(long id, String name, String description, String imageData, AdImage image)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.imageData = imageData;
		this.image = image;
	}

	public long a() { return id; }

	public String b() { return name; }

	public String c() { return description; }

	// The offer's image bytes, one per char.
	public String d() { return imageData; }

	public AdImage e() { return image; }
}
