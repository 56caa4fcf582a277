// Stand-in for the OpenFeint SDK's achievement: not rebuilt; records what the game sends.
package com.openfeint.api.a;

import com.openfeint.api.a_2;

public class z
{
	public final String id;


	public z(String id)
	{
		this.id = id;
	}

	// Updates the progress in percent.
	public void a(float percent, Object callback)
	{
		a_2.sent.addElement("progress " + id + " " + percent);
	}

	// Unlocks the achievement.
	public void a(aa callback)
	{
		a_2.sent.addElement("unlock " + id);
	}
}
