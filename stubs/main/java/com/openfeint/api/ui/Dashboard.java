// Stand-in for the OpenFeint SDK's dashboard: not rebuilt; shows nothing. What the game opened is
// kept in `opened`; opening tells the delegate, as the SDK does, that the dashboard will appear.
package com.openfeint.api.ui;

import com.openfeint.api.a_2;

import java.util.Vector;

public class Dashboard
{
	// "dashboard", "c" and "leaderboard <id>" lines, in order.
	public static final Vector opened = new Vector();


	public static void a()
	{
		open("dashboard");
	}

	// The other dashboard page the game asks for.
	public static void c()
	{
		open("c");
	}

	public static void a(String leaderboardId)
	{
		open("leaderboard " + leaderboardId);
	}

	private static void open(String page)
	{
		if (a_2.delegate != null)
		{
			a_2.delegate.a();
		}
		opened.addElement(page);
	}
}
