package com.nordanix.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import com.nordanix.android.GameLet;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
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
	public boolean echo = false;

	private View shown;
	private Bitmap frame;
	private final Set<SurfaceView> announced = Collections.newSetFromMap(new IdentityHashMap<>());

	private Host(ActivityController<GameLet> controller)
	{
		this.controller = controller;
		this.activity = controller.get();
	}

	/** Starts the program: GluApplication (already made by Robolectric), then GameLet. */
	public static Host start()
	{
		return new Host(Robolectric.buildActivity(GameLet.class).setup());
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

	/** Runs frames until the condition holds or the wall-clock time is up; answers the condition. */
	public boolean runUntil(BooleanSupplier condition, long maxMillis)
	{
		long end = System.nanoTime() + maxMillis * 1000000L;
		while (!condition.getAsBoolean())
		{
			if (System.nanoTime() > end)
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

	/** Pauses, stops and destroys the activity, as leaving the game does. */
	public void finish()
	{
		controller.pause().stop().destroy();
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
			int w = sv.getWidth() > 0 ? sv.getWidth() : sv.getResources().getDisplayMetrics().widthPixels;
			int h = sv.getHeight() > 0 ? sv.getHeight() : sv.getResources().getDisplayMetrics().heightPixels;
			SurfaceHolder holder = sv.getHolder();
			for (SurfaceHolder.Callback cb : Shadows.shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
			{
				cb.surfaceCreated(holder);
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
