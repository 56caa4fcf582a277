package com.nordanix.android;

import com.nordanix.stub.Host;
import com.nordanix.stub.ShadowGluJNI;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;

/** The opening of StartTest and GameCallsTest: the program's run, with the native calls it makes. */
public abstract class HostedTest
{
	protected Host host;

	@Before
	public void clear()
	{
		// Recorded native calls are reset so each test sees only its own.
		ShadowGluJNI.reset();
	}

	/** A test that stopped half way leaves no GL thread drawing into the next. */
	@After
	public void leave()
	{
		// A host the test already finished is not finished again.
		if (host != null && !host.activity.isDestroyed())
			host.finish();
	}

	/** The systemEvent commands the game was sent, in order. */
	protected static List<Integer> commands()
	{
		List<Integer> out = new ArrayList<>();
		for (ShadowGluJNI.Call c : ShadowGluJNI.calls("systemEvent"))
			out.add(c.intArg(0));
		return out;
	}
}
