// Stand-in for the OpenFeint SDK's delegate (callbacks to the game); each does nothing unless
// overridden.
package com.openfeint.api;

public abstract class f
{
	// The dashboard is about to appear.
	public void a()
	{
	}

	// The user logged out.
	public void a(com.openfeint.api.a.bf user)
	{
	}

	// The user logged in.
	public void a(com.openfeint.api.a.l user)
	{
	}

	// The dashboard was dismissed.
	public void b()
	{
	}
}
