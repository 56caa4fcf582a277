package com.nordanix.stub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the program here (Robolectric is its host): runs GluApplication and GameLet through
 * Host, printing the log, the native calls and each content view the activity shows.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.logging=stdout
 *      [-Dstart.seconds=N] [-Dstart.game=true: the game's data files in place, as on a second start]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		ShadowGluJNI.echo = true;
		Host.echo = true;
		Host host = Boolean.getBoolean("start.game") ? Host.enterGame() : Host.start();
		host.runFor(Integer.getInteger("start.seconds", 10) * 1000L);
		host.finish();
		System.out.println("[start] done; native calls: " + ShadowGluJNI.calls().size());
	}
}
