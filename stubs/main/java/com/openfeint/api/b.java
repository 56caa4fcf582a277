// Stand-in for the OpenFeint SDK's settings (game name, product key/secret, app id): a holder.
package com.openfeint.api;

public class b
{
	public final String name;
	public final String key;
	public final String secret;
	public final String id;


	public b(String name, String key, String secret, String id)
	{
		this.name = name;
		this.key = key;
		this.secret = secret;
		this.id = id;
	}
}
