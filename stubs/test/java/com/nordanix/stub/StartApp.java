package com.nordanix.stub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.nordanix.android.GameLet;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start of the program here: Robolectric is its host. It creates GluApplication and launches
 * GameLet as the launcher activity would, plays the window system's part (each SurfaceView that
 * appears gets surfaceCreated and surfaceChanged) and prints the log, the native calls and, as the
 * screen changes, which view the activity shows. It does none of the program's own work.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.seconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	private Bitmap frame;
	private final Set<SurfaceView> announced = Collections.newSetFromMap(new IdentityHashMap<>());

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		ShadowGluJNI.echo = true;
		int seconds = Integer.getInteger("start.seconds", 10);
		ActivityController<GameLet> controller = Robolectric.buildActivity(GameLet.class).setup();
		run(controller.get(), seconds * 1000L);
		controller.pause().stop().destroy();
		System.out.println("[start] done; native calls: " + ShadowGluJNI.calls().size());
	}

	/** Runs the main loop for the given time, announcing surfaces and printing content changes. */
	public void run(Activity activity, long millis) throws InterruptedException
	{
		View shown = null;
		long end = System.nanoTime() + millis * 1000000L;
		while (System.nanoTime() < end)
		{
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			ViewGroup content = activity.findViewById(android.R.id.content);
			View now = content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
			if (now != shown)
			{
				shown = now;
				System.out.println("[start] content view: " + (now == null ? "none" : now.getClass().getName()));
			}
			announceSurfaces(activity.getWindow().getDecorView());
			draw(activity.getWindow().getDecorView());
			Thread.sleep(5);
		}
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
			int w = sv.getWidth() > 0 ? sv.getWidth() : sv.getResources().getDisplayMetrics().widthPixels;
			int h = sv.getHeight() > 0 ? sv.getHeight() : sv.getResources().getDisplayMetrics().heightPixels;
			SurfaceHolder holder = sv.getHolder();
			for (SurfaceHolder.Callback cb : Shadows.shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			{
				cb.surfaceCreated(holder);
				cb.surfaceChanged(holder, PixelFormat.RGB_565, w, h);
			}
			System.out.println("[start] surface given to " + sv.getClass().getName() + " " + w + "x" + h);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				announceSurfaces(((ViewGroup) v).getChildAt(i));
	}
}
