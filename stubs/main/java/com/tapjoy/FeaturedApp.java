// Stand-in for the Tapjoy connect SDK's featured-app offer: a plain holder of what a run or test
// gives.
package com.tapjoy;

public class FeaturedApp
{
	public final String name;
	public final String cost;
	public final int amount;
	public final String iconUrl;
	public final String redirectUrl;
	public final int maxTimesToDisplay;


	public FeaturedApp(String name, String cost, int amount, String iconUrl, String redirectUrl, int maxTimesToDisplay)
	{
		this.name = name;
		this.cost = cost;
		this.amount = amount;
		this.iconUrl = iconUrl;
		this.redirectUrl = redirectUrl;
		this.maxTimesToDisplay = maxTimesToDisplay;
	}
}
