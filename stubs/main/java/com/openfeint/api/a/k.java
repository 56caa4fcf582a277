// Stand-in for the OpenFeint SDK's leaderboard handle.
package com.openfeint.api.a;

public class k
{
	public final String id;


	public k(String id)
	{
		this.id = id;
	}
}
