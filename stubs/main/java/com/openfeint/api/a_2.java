// Stand-in for the OpenFeint SDK's main class (leaderboards, achievements, sign-in): not rebuilt;
// no network. The SDK's class is `a`, next to its package `a`; the code names the class a_2, so it
// lives here under that name. Nobody is logged in and the service is unreachable until a test
// calls logIn; what the game sends (progress, unlocks, scores) is kept in `sent`.
package com.openfeint.api;

import android.content.Context;

import java.util.Vector;

public class a_2
{
	public static b settings = null;
	public static f delegate = null;
	private static com.openfeint.api.a.l currentUser = null;

	// "progress <id> <percent>", "unlock <id>" and "score <leaderboard> <score>" lines, in order.
	public static final Vector sent = new Vector();


	// Initializes the SDK with the game's settings and delegate.
	public static void a(Context context, b settings, f delegate)
	{
		a_2.settings = settings;
		a_2.delegate = delegate;
	}

	// Is a user logged in?
	public static boolean b()
	{
		return currentUser != null;
	}

	// Is the service reachable? Only while a test's login holds.
	public static boolean c()
	{
		return currentUser != null;
	}

	// The logged-in user.
	public static com.openfeint.api.a.l a()
	{
		return currentUser;
	}

	// Test hook: a user logs in; the delegate hears of it.
	public static void logIn(String name)
	{
		currentUser = new com.openfeint.api.a.l(name);
		if (delegate != null)
		{
			delegate.a(currentUser);
		}
	}

	// Test hook: the user logs out; the delegate hears of it.
	public static void logOut()
	{
		com.openfeint.api.a.bf user = currentUser;
		currentUser = null;
		if (delegate != null && user != null)
		{
			delegate.a(user);
		}
	}
}
