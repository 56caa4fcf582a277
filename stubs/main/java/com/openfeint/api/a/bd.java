// Stand-in for the OpenFeint SDK's score: not rebuilt; records what the game sends.
package com.openfeint.api.a;

import com.openfeint.api.a_2;

public class bd
{
	public final long score;


	public bd(long score)
	{
		this.score = score;
	}

	// Submits the score to the leaderboard.
	public void a(k leaderboard, Object callback)
	{
		a_2.sent.addElement("score " + leaderboard.id + " " + score);
	}
}
