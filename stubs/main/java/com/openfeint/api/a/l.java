// Stand-in for the OpenFeint SDK's current (logged-in) user.
package com.openfeint.api.a;

public class l extends bf
{
	public l(String name)
	{
		super(name);
	}
}
