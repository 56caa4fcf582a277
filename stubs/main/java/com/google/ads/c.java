// Stand-in for the Google AdSense for Mobile Apps SDK's ad request (AdSenseSpec): ad, not
// rebuilt; a plain holder of what the game asks for.
package com.google.ads;

public class c
{
	public final String clientId;
	public String companyName;
	public String appName;
	public v format;
	public String channel;
	public String keywords;
	public boolean testing;
	// Colours: background, text, url, border, link.
	public String backgroundColor;
	public String textColor;
	public String urlColor;
	public String borderColor;
	public String linkColor;


	public c(String clientId)
	{
		this.clientId = clientId;
	}

	public c h(String companyName) { this.companyName = companyName; return this; }

	public c a(String appName) { this.appName = appName; return this; }

	public c a(v format) { this.format = format; return this; }

	public c b(String channel) { this.channel = channel; return this; }

	public c i(String keywords) { this.keywords = keywords; return this; }

	public c a(boolean testing) { this.testing = testing; return this; }

	public c d(String color) { backgroundColor = color; return this; }

	public c c(String color) { textColor = color; return this; }

	public c e(String color) { urlColor = color; return this; }

	public c f(String color) { borderColor = color; return this; }

	public c g(String color) { linkColor = color; return this; }
}
