/*
 * Drives the game's PCM audio, music, vibration and movie calls through GluJNICallback against
 * Robolectric shadows, then checks what the Android media objects did. Most tests reach the game
 * screen with Host.enterGame; one stops earlier with Host.start. Each keeps its host so tearDown
 * can finish it. Listeners on ShadowAudioTrack and ShadowMediaPlayer capture written PCM data and
 * every created player. Files the game asks for are written into the app's "save" directory, and
 * the main looper's clock is advanced so posted work and playback completion run.
 */
package com.nordanix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import com.nordanix.stub.Host;
import com.nordanix.stub.ShadowGluJNI;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The game's sound, music, vibration and movies, each called as the game calls them
 * (GluJNICallback) on the game screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest
{
	private Host host;

	@After
	public void tearDown()
	{
		// Stays null when a test fails before its host exists, so there is nothing to finish.
		if (host != null)
			host.finish();
	}

	private static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Only the file's existence and length matter: the movie test checks that 500 zero bytes reach
	 * the temporary video file.
	 */
	private static File saveFile(String name, int size) throws IOException
	{
		File f = new File(RuntimeEnvironment.getApplication().getDir("save", Context.MODE_PRIVATE), name);
		try (FileOutputStream out = new FileOutputStream(f))
		{
			out.write(new byte[size]);
		}
		return f;
	}

	/**
	 * Runs every main-looper message due within the span. For example, idle(5100) passes a 5000 ms
	 * movie, so its completion fires.
	 */
	private static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void pcmAudioPlaysWhatTheGameWrites()
	{
		host = Host.enterGame();
		List<AudioTrack> tracks = new ArrayList<>();
		List<byte[]> written = new ArrayList<>();
		// Records each write's track and bytes in call order, so written.get(0) is the first write
		// and tracks.get(0) the track that received it.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			tracks.add(track);
			written.add(data);
		});

		GluJNICallback.initAudioPlayback(16, 2, 22050);
		byte[] buf = GluJNICallback.getAudioDataArray(4096);
		assertEquals(4096, buf.length);
		GluJNICallback.soundEvent(2, 0, null);
		for (int i = 0; i < buf.length; i++)
			buf[i] = (byte) i;
		// Only the first 1024 of the 4096 bytes are written, so the assertion compares against a
		// copied 1024-byte prefix.
		GluJNICallback.soundEvent(6, 1024, buf);
		assertEquals(1, written.size());
		byte[] first = new byte[1024];
		System.arraycopy(buf, 0, first, 0, 1024);
		assertArrayEquals(first, written.get(0));
		AudioTrack track = tracks.get(0);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		assertEquals(22050, track.getSampleRate());
		assertEquals(2, track.getChannelCount());

		// the track's position report every 2048 frames asks the game for more audio
		ShadowGluJNI.reset();
		// Raises the position event from the native side. Its handling is posted to the main
		// looper, so idle(10) must run before requestAudioData is counted.
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
			ClassParameter.from(Object.class, new WeakReference<>(track)), ClassParameter.from(int.class, 4),
			ClassParameter.from(int.class, 2048), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		idle(10);
		assertEquals(1, ShadowGluJNI.calls("requestAudioData").size());

		GluJNICallback.soundEvent(5, 4, null);
		// The value is in tenths: 4 gives 0.4 × getMaxVolume on both channels.
		assertEquals(0.4f * AudioTrack.getMaxVolume(), (float) ReflectionHelpers.getField(track, "mLeftVolume"), 0.001f);
		assertEquals(0.4f * AudioTrack.getMaxVolume(), (float) ReflectionHelpers.getField(track, "mRightVolume"), 0.001f);

		GluJNICallback.soundEvent(1, 0, null);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
		GluJNICallback.soundEvent(2, 0, null);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		GluJNICallback.soundEvent(3, 0, null);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
		// After a stop, a write no longer reaches the track, so the count stays at 1.
		GluJNICallback.soundEvent(6, 1024, buf);
		assertEquals(1, written.size());
	}

	@Test
	public void musicPlaysPausesResumesAndStops() throws IOException
	{
		host = Host.enterGame();
		saveFile("music.mp3", 100);
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Every source reports 60000 ms, so no player completes on its own during the test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));

		// mp3Event 16 reports whether music is playing. It is 0 before any play, while paused and
		// after stop.
		assertEquals(0, GluJNICallback.mp3Event(16, 0, null));
		GluJNICallback.mp3Event(1, 1, bytes("music.mp3"));
		assertEquals(1, players.size());
		ShadowMediaPlayer music = shadowOf(players.get(0));
		assertEquals(State.STARTED, music.getState());
		assertTrue(players.get(0).isLooping());
		assertEquals(1, GluJNICallback.mp3Event(16, 0, null));

		GluJNICallback.mp3Event(2, 0, null);
		assertEquals(State.PAUSED, music.getState());
		assertEquals(0, GluJNICallback.mp3Event(16, 0, null));
		GluJNICallback.mp3Event(3, 0, null);
		assertEquals(State.STARTED, music.getState());
		assertEquals(1, GluJNICallback.mp3Event(16, 0, null));

		// A stop releases the player, leaving it in END rather than STOPPED.
		GluJNICallback.mp3Event(5, 0, null);
		assertEquals(State.END, music.getState());
		assertEquals(0, GluJNICallback.mp3Event(16, 0, null));

		// played once without looping; asked again while paused, it starts anew and can be paused
		GluJNICallback.mp3Event(1, 0, bytes("music.mp3"));
		assertFalse(players.get(1).isLooping());
		GluJNICallback.mp3Event(2, 0, null);
		// Playing while paused releases the paused player (END) and creates a third one that
		// starts.
		GluJNICallback.mp3Event(1, 0, bytes("music.mp3"));
		assertEquals(State.END, shadowOf(players.get(1)).getState());
		assertEquals(State.STARTED, shadowOf(players.get(2)).getState());
		GluJNICallback.mp3Event(2, 0, null);
		assertEquals(State.PAUSED, shadowOf(players.get(2)).getState());
	}

	@Test
	public void deviceMusicSilencesTheGameUntilTheGameIgnoresIt() throws IOException
	{
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Set before the game starts, so the game sees device music from its first call.
		shadowOf(audio).setIsMusicActive(true);
		host = Host.enterGame();
		saveFile("music.mp3", 100);
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		List<byte[]> written = new ArrayList<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data));

		// soundEvent 7 returns 1 while device music is active.
		assertEquals(1, GluJNICallback.soundEvent(7, 0, null));
		GluJNICallback.initAudioPlayback(16, 1, 22050);
		byte[] buf = GluJNICallback.getAudioDataArray(256);
		GluJNICallback.soundEvent(2, 0, null);
		Arrays.fill(buf, (byte) 7);
		GluJNICallback.soundEvent(6, 256, buf);
		// While device music plays, PCM writes go out as silence: 256 bytes of 7 arrive as zeros.
		assertArrayEquals(new byte[256], written.get(0));
		GluJNICallback.mp3Event(1, 1, bytes("music.mp3"));
		// The music request creates no player at all.
		assertTrue(players.isEmpty());

		// the game chooses to play over the device's music (4)
		GluJNICallback.soundEvent(4, 0, null);
		GluJNICallback.soundEvent(6, 256, buf);
		// After event 4 the same buffer passes through unchanged.
		assertArrayEquals(buf, written.get(1));
		GluJNICallback.mp3Event(1, 1, bytes("music.mp3"));
		assertEquals(1, players.size());
	}

	@Test
	public void missingMusicAndMovieAreReported()
	{
		host = Host.enterGame();
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		GluJNICallback.mp3Event(1, 1, bytes("nothere.mp3"));
		assertEquals(0, GluJNICallback.mp3Event(16, 0, null));
		// A missing movie returns 0 and leaves the movie view GONE even after idling.
		assertEquals(0, GluJNICallback.movieEvent(1, 0, bytes("movies/nothere.3gp")));
		idle(100);
		assertTrue(players.isEmpty());
		assertEquals(View.GONE, Features.instance.getVisibility());
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("Sound file not found")));
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Movie not available: nothere.3gp")));
	}

	@Test
	public void movieAskedBeforeTheGameScreenIsNotPlayed() throws IOException
	{
		// a fresh process at the download screen: the game is linked, its movie layer not made yet
		Features.movieController = null;
		host = Host.start();
		// Waits, within a limit of 10000, until the Ads screen is the host's content.
		assertTrue(host.runUntil(() -> host.content() instanceof Ads, 10000));
		saveFile("intro.3gp", 500);
		// Even with the file present, a play request here returns 0, and after a step the playing
		// query (5) is still 0.
		assertEquals(0, GluJNICallback.movieEvent(1, 0, bytes("movies/intro.3gp")));
		host.step();
		assertEquals(0, GluJNICallback.movieEvent(5, 0, null));
	}

	@Test
	public void vibrationRunsForTheGivenTimeAndCancels()
	{
		host = Host.enterGame();
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

		// The second argument is the duration: 300 shows up as the vibrator's milliseconds; event
		// 0 cancels.
		GluJNICallback.vibrationEvent(1, 300);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		GluJNICallback.vibrationEvent(0, 0);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertTrue(shadowOf(vibrator).isCancelled());
	}

	@Test
	public void moviePlaysAndStoppingHandsBackToTheGame() throws IOException
	{
		host = Host.enterGame();
		saveFile("intro.3gp", 500);
		// The movie is copied from the save directory into this file; the shadow is told it lasts
		// 5000 ms.
		File shown = FileUtils.getTempVideoFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shown.getAbsolutePath()), new MediaInfo(5000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		assertEquals(1, GluJNICallback.movieEvent(1, 0, bytes("movies/intro.3gp")));
		assertEquals(500, shown.length());
		// Showing the movie is posted work, so the view is only VISIBLE after a step.
		host.step();
		assertEquals(View.VISIBLE, Features.instance.getVisibility());
		// The playing query stays 0 until event 2 starts playback; event 3 pauses it back to 0.
		assertEquals(0, GluJNICallback.movieEvent(5, 0, null));
		GluJNICallback.movieEvent(2, 0, null);
		assertEquals(1, GluJNICallback.movieEvent(5, 0, null));
		GluJNICallback.movieEvent(3, 0, null);
		assertEquals(0, GluJNICallback.movieEvent(5, 0, null));
		GluJNICallback.movieEvent(2, 0, null);

		// the game stops it (4): message 3 hides the movie and ends the player
		GluJNICallback.movieEvent(4, 0, null);
		host.step();
		assertEquals(View.GONE, Features.instance.getVisibility());
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		assertEquals(0, GluJNICallback.movieEvent(5, 0, null));

		// played to its end with autoplay (6): the end hands back too
		GluJNICallback.movieEvent(6, 1, null);
		assertEquals(1, GluJNICallback.movieEvent(1, 0, bytes("movies/intro.3gp")));
		host.step();
		assertEquals(1, GluJNICallback.movieEvent(5, 0, null));
		// 5100 ms passes the 5000 ms duration, so completion hides the view and ends the last
		// player.
		idle(5100);
		assertEquals(View.GONE, Features.instance.getVisibility());
		assertEquals(State.END, shadowOf(players.get(players.size() - 1)).getState());
	}
}
