// Stand-in for the Google AdSense for Mobile Apps SDK's ad format: ad, not rebuilt.
package com.google.ads;

public enum v
{
	FORMAT_320x50,
	FORMAT_300x250
}
