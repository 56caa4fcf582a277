// Stand-in for the OpenFeint SDK's user; `a` is the name.
package com.openfeint.api.a;

public class bf
{
	public String a;


	public bf(String name)
	{
		a = name;
	}
}
