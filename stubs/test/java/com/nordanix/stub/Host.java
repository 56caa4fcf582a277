package com.nordanix.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.nordanix.android.BaseWidget;
import com.nordanix.android.DeviceTable;
import com.nordanix.android.GameContainer;
import com.nordanix.android.GameLet;
import com.nordanix.android.ResFileDownloadView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part around the program (Robolectric is the host): launches GameLet as the launcher
 * would, and plays the window system: each SurfaceView that appears gets surfaceCreated and
 * surfaceChanged, and the window is drawn when a view asked for it. Used by StartApp and the tests;
 * it does none of the program's own work.
 */
public class Host
{
	public final ActivityController<GameLet> controller;
	public final GameLet activity;
	/** Printed as the content view changes when set. */
	public static boolean echo = false;

	private View shown;
	private Bitmap frame;
	private final Set<SurfaceView> announced = Collections.newSetFromMap(new IdentityHashMap<>());

	private Host(ActivityController<GameLet> controller)
	{
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the program: GluApplication (already made by Robolectric), then GameLet; its window gets the focus. */
	public static Host start()
	{
		return new Host(Robolectric.buildActivity(GameLet.class).setup().windowFocusChanged(true));
	}

	/**
	 * A second start: the game's data files are in place as a finished download leaves them (the
	 * data file and the special files in the save dir, sizes from GameLet and DeviceTable, the
	 * download status file marking the download paused and not in progress); the app starts, Play
	 * is pressed when the download screen offers Play or Delete, and frames run until the game
	 * screen is shown and its GL thread draws.
	 */
	public static Host enterGame()
	{
		File save = RuntimeEnvironment.getApplication().getDir("save", 0);
		try
		{
			writeFile(new File(save, GameLet.dataFileName), new byte[(int) GameLet.resFileSize]);
			for (int t = 0; t < DeviceTable.specialFileTable.length; t++)
				for (int i = 0; i < DeviceTable.specialFileTable[t].length; i++)
					writeFile(new File(save, DeviceTable.specialFileTable[t][i]), new byte[DeviceTable.specialFileSizeTable[t][i]]);
			byte[] status = new byte[2 + 255];
			status[1] = 1;
			writeFile(new File(save, "dlstatus.dat"), status);
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		Host host = start();
		host.press(ResFileDownloadView.STATE_PLAY_OR_DELETE, ResFileDownloadView.ID_PLAY);
		// the push opt-in prompt, when the screen asks it, is answered No
		if (ResFileDownloadView.current.state == ResFileDownloadView.STATE_AIRMAIL_PROMPT)
			host.press(ResFileDownloadView.STATE_AIRMAIL_PROMPT, ResFileDownloadView.ID_AIRMAIL_NO);
		if (!host.runUntil(() -> host.content() instanceof GameContainer && ShadowGluJNI.calls("tickAndDraw").size() > 0, 10000))
			throw new IllegalStateException("the game screen does not draw");
		return host;
	}

	/** Waits until the download screen is in the state, taps its button and runs until the state changes. */
	public void press(int state, int buttonId)
	{
		if (!runUntil(() -> ResFileDownloadView.current != null && ResFileDownloadView.current.state == state, 10000))
			throw new IllegalStateException("the download screen does not reach state " + state);
		for (Object o : ResFileDownloadView.current.widgets)
		{
			BaseWidget w = (BaseWidget) o;
			if (w.id == buttonId)
			{
				tap(ResFileDownloadView.current, w.left + w.width / 2, w.top + w.height / 2);
				runUntil(() -> ResFileDownloadView.current.state != state, 2000);
				return;
			}
		}
		throw new IllegalStateException("no button " + buttonId + " in state " + state);
	}

	private static void writeFile(File f, byte[] data) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(f))
		{
			out.write(data);
		}
	}

	/** A finger put down and lifted at (x, y) of the view. */
	public static void tap(View v, int x, int y)
	{
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
	}

	/** A touch at (x, y) of the view, given to its window as the screen gives it. */
	public static void touch(View v, int action, int x, int y)
	{
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
		v.getRootView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** One frame of the main loop: the main looper runs 16 ms, surfaces are given, the window is drawn. */
	public void step()
	{
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		View now = content();
		if (now != shown)
		{
			shown = now;
			if (echo)
				System.out.println("[start] content view: " + (now == null ? "none" : now.getClass().getName()));
		}
		announceSurfaces(activity.getWindow().getDecorView());
		draw(activity.getWindow().getDecorView());
		try
		{
			Thread.sleep(2);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs frames until the condition holds or the time is up, both on the wall clock and on the
	 * program's clock (16 ms a frame), so a slow machine gets as many frames; answers the condition.
	 */
	public boolean runUntil(BooleanSupplier condition, long maxMillis)
	{
		long end = System.nanoTime() + maxMillis * 1000000L;
		for (long frames = 0; !condition.getAsBoolean(); frames++)
		{
			if (System.nanoTime() > end && frames * 16 >= maxMillis)
				return false;
			step();
		}
		return true;
	}

	/** Runs frames for the given wall-clock time. */
	public void runFor(long millis)
	{
		runUntil(() -> false, millis);
	}

	/** The view the activity shows. */
	public View content()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
	}

	/**
	 * Pauses, stops and destroys the activity, as leaving the game does; then, as the window system
	 * does, removes its window, so its views are detached (GL threads end).
	 */
	public void finish()
	{
		controller.pause().stop().destroy();
		View decor = activity.getWindow().getDecorView();
		if (decor.isAttachedToWindow())
			activity.getWindowManager().removeViewImmediate(decor);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** The window system's part: a view that asked to be drawn is drawn. */
	public void draw(View decor)
	{
		if (!decor.isDirty() || decor.getWidth() == 0 || decor.getHeight() == 0)
			return;
		if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight())
			frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(frame));
	}

	/** The window system's part: a new SurfaceView gets its surface. */
	public void announceSurfaces(View v)
	{
		if (v instanceof SurfaceView && !announced.contains(v) && v.isAttachedToWindow())
		{
			SurfaceView sv = (SurfaceView) v;
			announced.add(sv);
			// A view not yet laid out is given the display's size.
			int w = sv.getWidth() > 0 ? sv.getWidth() : sv.getResources().getDisplayMetrics().widthPixels;
			int h = sv.getHeight() > 0 ? sv.getHeight() : sv.getResources().getDisplayMetrics().heightPixels;
			SurfaceHolder holder = sv.getHolder();
			// Each SurfaceView is announced only once, and surfaceDestroyed is never called,
			// unlike Android, which calls it when the surface goes away.
			for (SurfaceHolder.Callback cb : Shadows.shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			{
				cb.surfaceCreated(holder);
				// Always RGB_565, whatever format the holder asked for; Android reports the format
				// that was set.
				cb.surfaceChanged(holder, PixelFormat.RGB_565, w, h);
			}
			if (echo)
				System.out.println("[start] surface given to " + sv.getClass().getName() + " " + w + "x" + h);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				announceSurfaces(((ViewGroup) v).getChildAt(i));
	}
}
