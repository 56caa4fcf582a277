package com.nordanix.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root view holding the game, movie, overlay and navigation views, or the video view during movie
 * playback.
 */
public class GameContainer extends FrameLayout
{
	// Created in addGameViews():
	public GameView gameView = null;
	public GluCanvasOverlayGroup overlayGroup = null;
	public Features movieView = null;

	
	public GameContainer(final Context context)
	{
		super(context);
		
		FileUtils.prepareViewGroup(this);
	} // constructor
	
	
	public void addGameViews()
	{
		setId(4342340);
		
		gameView = new GameView(GameLet.instance);
		
		AdManager.startProviders();
		
		overlayGroup = new GluCanvasOverlayGroup(GameLet.instance);
		overlayGroup.createViews();
		
		movieView = new Features(GameLet.instance);

		gameView.initialize();

		// Add order sets drawing order: the game view is lowest and the navigation view is on top.
		addView(gameView);
		addView(movieView);
		addView(overlayGroup);
		addView(GlobalNavView2.instance);
	} // addGameViews
	
	
	public void showVideoView()
	{
		setId(4342339);
		
		addView(new DMAVideoView(DeviceMovieActivity.instance));
		DeviceMovieActivity.instance.setContentView(this);
		
		DMAVideoView.instance.prepare(DeviceMovieActivity.movieSource);
		
		DMAVideoView.instance.startPlayback();
	} // showVideoView
	
	
	/**
	 * Positions only the Features view, or the video view on older Android, inside an 854x480
	 * aspect box.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		super.onLayout(changed, left, top, right, bottom);
		
		if (Features.instance == null)
		{
			// early out
			return;
		}
		
		FileUtils.getScreenHeight();
		final int screenW = FileUtils.getScreenWidth();
	
		int x,y,w,h;
		
		// fit a 854x480 area to the smaller screen side
		if (FileUtils.getDeviceFlag())
		{
			final int newh = Math.min(FileUtils.getScreenWidth(), FileUtils.getScreenHeight());
			// Height-fitted box: for a 1280x720 screen, newh = 720 and neww = 854*720/480 = 1281.
			final int neww = 854*newh/480;
			
			if (FileUtils.getDeviceDetected())
			{
				x = (FileUtils.getScreenWidth() - neww)/2;
			}
			else
			{
				x = 0;
			}
			
			y = 0;
			w = neww;
			h = newh;
			
			// fall back to the full screen size when the scaled sizes don't match
			if (!FileUtils.getNotSchI500()) 
			{
				if (FileUtils.shiftLeft8(854*h)/480 != FileUtils.shiftLeft8(w))
				{
					h = FileUtils.getScreenHeight();
					w = FileUtils.getScreenWidth();
					y = 0;
				}
			}
		}
		else // fit a 854x480 area to the screen width, centered vertically
		{
			final int neww = FileUtils.getScreenWidth();
			// Width-fitted box: for an 800-wide screen, newh = 480*800/854 = 449, centered by
			// splitting the leftover height.
			final int newh = 480*neww/854;
			
			x = 0;
			y = (FileUtils.getScreenHeight() - newh)/2;
			w = screenW;
			// Height is what remains after equal top and bottom margins, so odd leftovers round
			// toward the screen edge.
			h = FileUtils.getScreenHeight() - y - y;
		}

		if (FileUtils.getPreAndroid22() && DMAVideoView.instance != null)
		{
			if (indexOfChild(DMAVideoView.instance) != -1)
			{
				DMAVideoView.instance.layout(x, y, x+w, y+h);
			}
			
			return;
		}
		
		if (!FileUtils.getPreAndroid22() && Features.instance != null)
		{
			if (indexOfChild(Features.instance) != -1)
			{
				Features.instance.layout(x, y, x+w, y+h);
			}
		
			return;
		} // if
		
	} // onLayout
} // class GameContainer
