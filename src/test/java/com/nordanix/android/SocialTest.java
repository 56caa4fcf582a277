package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.nordanix.stub.Host;
import com.nordanix.stub.ShadowGluJNI;
import com.openfeint.api.a_2;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Social jobs: Facebook through facebookEvent, OpenFeint through the community calls. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest
{
	private Host host;

	@Before
	public void setUp()
	{
		// The stand-ins keep their statics between tests.
		Facebook.pendingListener = null;
		Facebook.pendingAction = null;
		Facebook.pendingParams = null;
		AsyncFacebookRunner.pending.clear();
		a_2.logOut();
		a_2.sent.clear();
	}

	/** The app started; the game gives the Facebook app id before anything else. */
	private void start()
	{
		host = Host.start();
		// Reset after start so the calls the host makes at startup are not in heard().
		ShadowGluJNI.reset();
		fb(7, "1234567890");
	}

	@After
	public void tearDown()
	{
		if (host != null)
			host.finish();
	}

	/** facebookEvent as the game calls it, then one frame so the posted work runs. */
	private int fb(int id, String text)
	{
		int r = GluJNICallback.facebookEvent(id, 0, null, text == null ? null : text.toCharArray());
		// The result is read before the step; the posted work runs only during the step.
		host.step();
		return r;
	}

	/** What the game heard: "code:value" or "code:value:text". */
	private static List<String> heard()
	{
		List<String> out = new ArrayList<>();
		for (ShadowGluJNI.Call c : ShadowGluJNI.calls("javaToNativeFacebook"))
			out.add(c.intArg(0) + ":" + c.intArg(1) + (c.args[2] == null ? "" : ":" + c.text(2)));
		return out;
	}

	@Test
	public void loginOpensTheLoginAndReportsAFailedLoginThenLogoutReports4()
	{
		start();
		fb(1, null);
		assertEquals("oauth", Facebook.pendingAction);
		assertEquals(List.of(), heard());

		// The login activity comes back cancelled.
		host.activity.onActivityResult(-87368187, Activity.RESULT_CANCELED, null);
		// The cancelled login activity is heard as 4:5, and fb(23) then reports 0.
		assertEquals(List.of("4:5"), heard());
		assertEquals(0, fb(23, null));

		fb(2, null);
		assertEquals(List.of("4:5", "4:4"), heard());

		// With online play off, a login fails at once and opens nothing.
		Facebook.pendingAction = null;
		BuildSettings.onlinePlayDisabled = true;
		fb(1, null);
		assertNull(Facebook.pendingAction);
		assertEquals(List.of("4:5", "4:4", "4:5"), heard());
	}

	@Test
	public void loginThenUserInfoReportsIdAndName()
	{
		start();
		fb(1, null);
		Bundle token = new Bundle();
		token.putString("access_token", "token");
		Facebook.finishPending(token);
		AsyncFacebookRunner.answer("/me", "{\"id\":\"4242\",\"name\":\"Zoë Ångström\"}");
		// The id comes first, then the name, then the successful login 4:1. The non-ASCII name
		// passes through unchanged.
		assertEquals(List.of("6:0:4242", "8:0:Zoë Ångström", "4:1"), heard());
		assertEquals(1, fb(23, null));

		// Asked again (id 3), the request fails: the game hears a failed login.
		ShadowGluJNI.reset();
		fb(3, "");
		AsyncFacebookRunner.answer("/me", null);
		assertEquals(List.of("4:5"), heard());
	}

	@Test
	public void feedPostAndInviteCarryTheGamesText()
	{
		start();
		fb(4, "I beat level 3!");
		assertEquals("stream.publish", Facebook.pendingAction);
		assertEquals("I beat level 3!", Facebook.pendingParams.getString("message"));

		// The text is split at '~': the message comes before it, the uid after.
		fb(5, "Come and play~777");
		assertEquals("Come and play", Facebook.pendingParams.getString("message"));
		assertEquals("777", Facebook.pendingParams.getString("uid"));
	}

	@Test
	public void queuedFeedGoesOutOnlyWhenLoggedInAndAFailedPostIsShown()
	{
		start();
		fb(12, "Queued news");
		fb(11, "http://127.0.0.1/news");
		fb(13, null);
		// While logged out, event 13 opens nothing.
		assertNull(Facebook.pendingAction);

		fb(1, null);
		Bundle token = new Bundle();
		token.putString("access_token", "token");
		Facebook.finishPending(token);
		AsyncFacebookRunner.answer("/me", "{\"id\":\"1\",\"name\":\"A\"}");
		fb(13, null);
		assertEquals("Queued news", Facebook.pendingParams.getString("message"));
		assertEquals("http://127.0.0.1/news", Facebook.pendingParams.getString("link"));

		Facebook.failPending("no network");
		// The failure dialog appears only after the posted work runs.
		host.step();
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(host.activity.getString(com.nordanix.android.spacebros.R.string.IDS_FACEBOOK_POST_TO_WALL_FAILED),
			shadowOf(shown).getMessage().toString());
	}

	@Test
	public void achievementAndScoreReportedOfflineAreCachedAndSentAfterLogin() throws Exception
	{
		host = Host.enterGame();
		GluJNICallback.communityEvent(7, 0, null);
		host.step();
		// Community event 7 before the name is read; event 5 returns a NUL-terminated char array.
		assertEquals("Player", text(GluJNICallback.communityEvent(5, 0, null)));

		// An unlock (amount 0) and a score while nobody is logged in.
		GluJNICallback.achievementEvent(2, 1, 0, 0);
		GluJNICallback.leaderboardEvent(0, 5000L, 0f);
		// A category with no leaderboard is neither sent nor kept.
		assertEquals(0, GluJNICallback.leaderboardEvent(2, 700L, 0f));
		assertEquals(List.of(), a_2.sent);
		File cache = new File(FileUtils.getSaveDir() + "_openfeint_local.dat");
		// Cache lines are "id=value"; the unlock is kept as 100. The line order is not fixed, so
		// sets are compared.
		assertEquals(Set.of("2=100", "200001=5000"), Set.copyOf(Files.readAllLines(cache.toPath())));

		a_2.logIn("Ace");
		// Cached entries go out on login in no fixed order.
		assertEquals(Set.of("progress 100003 100.0", "unlock 100003", "score 200001 5000"), Set.copyOf(a_2.sent));
		assertEquals("Ace", text(GluJNICallback.communityEvent(5, 0, null)));

		// Logged in, a report goes out at once; progress past the goal unlocks.
		a_2.sent.clear();
		GluJNICallback.achievementEvent(1, 0, 5, 4);
		assertEquals(List.of("progress 100002 100.0", "unlock 100002"), a_2.sent);
	}

	private static String text(char[] chars)
	{
		// Cuts at the first NUL; an array with none throws, because indexOf gives -1.
		return new String(chars, 0, new String(chars).indexOf('\0'));
	}
}
