/*
 * Hosts the game's fixed set of overlay views: each slot in views pairs a child view with
 * screen-space bounds and a visibility flag, and the constant indices below double as positions in
 * that vector. createViews fills the slots and must run before any call that takes an index.
 * Setters change a slot and call scheduleLayout, which posts one layout message until onLayout
 * copies every slot's bounds and visibility onto its child and clears the pending flag. Touch and
 * key routing give the ad, close-button, menu and d-pad slots first claim on input.
 */
package com.nordanix.android;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nordanix.android.spacebros.R;

import java.util.Vector;

public class GluCanvasOverlayGroup extends ViewGroup
{
	/**
	 * Vector position equals the slot constant only because createViews adds exactly one slot for
	 * each index 0 to 12, in order; elementAt(index) everywhere depends on this.
	 */
	public Vector<ViewSlot> views = new Vector<ViewSlot>();
	
	/**
	 * Set when a layout message is posted and cleared in onLayout, so many bound or visibility
	 * changes in one frame post a single message.
	 */
	private boolean layoutPending = false;
	private Handler handler = new OverlayGroupHandler(this);
	
	/**
	 * Holds the most recently constructed group; each constructor call overwrites it.
	 */
	public static GluCanvasOverlayGroup instance = null;

	private void scheduleLayout()
	{
		if(!layoutPending)
		{
			layoutPending = true;
			// Message code 1 is the layout request; 2 and 3 are show and hide, and view-change
			// messages use index | 0x100, so the codes never overlap.
			handler.sendEmptyMessage(1);
		}
	}
	
	// view indices
	static final int GCOVG_GL_LAYER = 0;
	static final int GCOVG_AD_WEBVIEW = 1;
	static final int GCOVG_AD_WEBVIEW_WRAP = 2;
	static final int GCOVG_AD_FULLSCREEN_WEBVIEW = 3;
	static final int GCOVG_CLOSE_BUTTON = 4;
	static final int GCOVG_MENU_WEBVIEW = 5;
	static final int GCOVG_TEST_VIEW = 6;
	static final int GCOVG_ALERT_VIEW = 7;
	static final int GCOVG_WATERMARK_VIEW = 8;
	static final int GCOVG_GAME_OVERLAY_VIEW = 9;
	static final int GCOVG_UPPER_DPAD = 10;
	static final int GCOVG_LOWER_DPAD = 11;
	static final int GCOVG_VIRTUAL_CURSOR_VIEW = 12;

	public void requestShow()
	{
	   handler.sendEmptyMessage(2);
	}

	/**
	 * info packs an x and y origin plus a nibble of anchor flags. The view at index must be a
	 * DPadView, or the cast throws.
	 */
	public void positionView(int index, int info)
	{
       // Each field is pulled from info by the FileUtils helpers; dX and dY start as the anchor
       // point before the flags adjust them.
       int dX = FileUtils.getBits14(info);
       int dY = FileUtils.getLow14(info);
       int mask = FileUtils.getNibble(info);
       DPadView dpad = (DPadView)views.elementAt(index).view;
       Rect bounds = views.elementAt(index).bounds;

       int dW = dpad.getPadWidth();
       int dH = dpad.getPadHeight();

       // anchor flags in the packed info shift the view up or left
       if((mask & 0x4) != 0)
       {
           dY -= dH + dH;
       }
       else if((mask & 0x8) != 0)
       {
           dY -= dH;
       }

       if((mask & 0x1) != 0)
       {
           dX -= (dW + dW);
       }
       else if((mask & 0x2) != 0)
       {
           dX -= dW;
       }

       // Bounds are written directly rather than through setBounds, so no change check runs and a
       // layout is always scheduled.
       bounds.left = dX;
       bounds.right = dX+dW;
       bounds.top = dY;
       bounds.bottom = dY+dH;
       
       // A placed pad shows while the game has its overlay on (systemEvent 14).
       views.elementAt(index).setVisible(GameLet.instance.overlayShown);
       scheduleLayout();
	}
	
	public void requestHide()
	{
	    handler.sendEmptyMessage(3);
	}
	
	public boolean isViewVisible(int index)
	{
		return views.elementAt(index).visible;
	}
	
	public void centerView(int index, int width, int height)
	{
		ViewSlot v = views.elementAt(index);
		
		// Only the fullscreen ad is centred on screen; with an 800 by 480 screen and a 600 by 400
		// ad, left is 100 and top is 40. Every other slot keeps its top-left corner and only takes
		// the new size.
		if(index == GCOVG_AD_FULLSCREEN_WEBVIEW)
		{
			int left = (FileUtils.getScreenWidth() - width) >> 1;
			int top = (FileUtils.getScreenHeight() - height) >> 1;
			
			setViewBounds(index, left, top, left + width, top + height);
		}
		else
		{
			setViewBounds(index, v.bounds.left, v.bounds.top, v.bounds.left+width, v.bounds.top+height);
		}
	}
	
	public void moveView(int index, int x, int y)
	{
		ViewSlot v = views.elementAt(index);
		
		// Moves are dropped for the banner while the log sink reports it pinned, and always for
		// the fullscreen ad, which centerView positions; otherwise the current width and height
		// are kept.
		if(index != GCOVG_AD_WEBVIEW || !GameDebug.logSink.isAdPinned())
		{
			if(index != GCOVG_AD_FULLSCREEN_WEBVIEW)
			{
				setViewBounds(index, x, y, x + (v.bounds.right-v.bounds.left), y + (v.bounds.bottom-v.bounds.top));
			} 
		}
	}
	
	public void createViews()
	{
		GameDebug.logWarning("initting GCOG");
		// Thirteen passes, one per slot constant; the default branch skips addView and would shift
		// every later slot's vector position.
		for(int i = 0; i < 13; ++i)
		{
			GameDebug.logWarning("view " + i);
			switch(i)
			{
				case GCOVG_GL_LAYER:
				{
					ViewSlot glv = new ViewSlot(new BackgroundView(GameLet.instance), i);
					views.add(glv);
					break;
				}
				
				case GCOVG_AD_WEBVIEW:
				{
					views.add(new ViewSlot(AdManager.getBannerView(), i));
					break;
				}
				
				case GCOVG_AD_WEBVIEW_WRAP:
				{
					ViewSlot fillV = new ViewSlot(new ColorFillView(GameLet.instance), i);
					// The wrap fill spans the whole screen from 0,0 behind the banner.
					fillV.bounds.right = FileUtils.getScreenWidth();
					fillV.bounds.bottom  = FileUtils.getScreenHeight();
					views.add(fillV);
					break;
				}
				
				case GCOVG_AD_FULLSCREEN_WEBVIEW:
				{
					views.add(new ViewSlot(AdManager.getFullscreenView(),i));
					break;
				}
				
				case GCOVG_ALERT_VIEW:
				{
					ViewSlot ov = new ViewSlot(new AlertView(GameLet.instance), i);
					// Centred horizontally at the top; the alert shows at once if one is already
					// queued.
					ov.bounds.left = (FileUtils.getScreenWidth() - AlertView.getScreenWidth()) >> 1;
					ov.bounds.right = ov.bounds.left + AlertView.getScreenWidth();
					ov.bounds.top = 0;
					ov.bounds.bottom = AlertView.getAlertWidth();
					ov.visible = AlertView.hasQueued();
					views.add(ov);
					break;
				}
				
				case GCOVG_MENU_WEBVIEW:
				{
				    GluWebView gwv = new GluWebView(GameLet.instance, null);
					ViewSlot ov = new ViewSlot(gwv, i);
					ov.bounds.left = 0;
					// Covers the lower two thirds of the screen, for example rows 160 to 480 on a
					// 480-pixel-high screen.
					ov.bounds.top = 1 * FileUtils.getScreenHeight() / 3;
					ov.bounds.right = FileUtils.getScreenWidth();
					ov.bounds.bottom = FileUtils.getScreenHeight();
					views.add(ov);
					break;
				}
				case GCOVG_CLOSE_BUTTON: //bottom right corner
				{
					CloseButtonView cbv = new CloseButtonView(GameLet.instance, FileUtils.getString(R.string.IDS_CLOSE), i);
					ViewSlot ov = new ViewSlot(cbv, i);
					int width = FileUtils.scaleToScreen(100);
					int height = FileUtils.scaleToScreen(60);
					
					// Right and bottom are one pixel in from the edge while left and top use the
					// full width and height, so the rect is one pixel smaller than the scaled 100
					// by 60 size.
					ov.bounds.right = FileUtils.getScreenWidth() - 1;
					ov.bounds.bottom  = FileUtils.getScreenHeight() - 1;
					ov.bounds.left = FileUtils.getScreenWidth() - width;
					ov.bounds.top = FileUtils.getScreenHeight() - height;
					
					views.add(ov);
					break;
				}
				
				case GCOVG_TEST_VIEW:
				{
					views.add(new ViewSlot(new TestView(GameLet.instance), i));
					break;
				}
				
				case GCOVG_WATERMARK_VIEW:
				{
					ViewSlot ov = new ViewSlot(new DevBuildWatermarkView(GameLet.instance), i);
					ov.bounds.left = DevBuildWatermarkView.getOffsetX();
					ov.bounds.right = ov.bounds.left + DevBuildWatermarkView.getScreenWidth();
					ov.bounds.top = DevBuildWatermarkView.getBottomY();
					ov.bounds.bottom = ov.bounds.top + DevBuildWatermarkView.getWatermarkLineHeight();
					ov.visible = false;
					views.add(ov);

					break;
				}
				
				case GCOVG_GAME_OVERLAY_VIEW:
				{
				    ViewSlot ov = new ViewSlot(new GameOverlayView(GameLet.instance), i);
                    ov.bounds.left = GameOverlayView.getConsoleLeft();
                    ov.bounds.right = ov.bounds.left + GameOverlayView.getConsoleWidth();
                    ov.bounds.top = GameOverlayView.getConsoleTop();
                    ov.bounds.bottom = ov.bounds.top + GameOverlayView.getConsoleHeight();
                    views.add(ov);
				    
					break;
				}
				
                case GCOVG_UPPER_DPAD:
                case GCOVG_LOWER_DPAD:
                {
                    boolean upper = (i == GCOVG_UPPER_DPAD);
                    
                    DPadView dpv = new DPadView(GameLet.instance, upper);
                    ViewSlot ov = new ViewSlot(dpv, i);
                    
                    ov.bounds.left = 0;
                    // With a 480-pixel screen and a 60-pixel pad, the upper pad spans rows 420 to
                    // 480 and the lower pad rows 360 to 420; positionView later replaces these.
                    ov.bounds.bottom = FileUtils.getScreenHeight() - (upper ? 0 : dpv.getPadHeight());
                    ov.bounds.right = ov.bounds.left + dpv.getPadWidth();
                    ov.bounds.top = ov.bounds.bottom - dpv.getPadHeight();
                    ov.visible = false;
                    views.add(ov);

                    break;
                }
                
                case GCOVG_VIRTUAL_CURSOR_VIEW:
                {
                    VirtualCursorView vcv = new VirtualCursorView(GameLet.instance);
                    ViewSlot ov = new ViewSlot(vcv, i);
                    
                    // Bounds are read from the static VirtualCursorView.instance, not from vcv.
                    ov.bounds.left = VirtualCursorView.instance.getCursorLeft();
                    ov.bounds.top = VirtualCursorView.instance.getCursorTop();
                    ov.bounds.right = VirtualCursorView.instance.getCursorRight();
                    ov.bounds.bottom = VirtualCursorView.instance.getCursorBottom();
                    ov.visible = false;
                    views.add(ov);

                    break;
                }
				
				default:
				{
					GameDebug.logWarning("View " + i + " not configured for adding to the GluCanvasOverlayGroup view vector. Expect a crash to happen eventually.");
					continue;
				}
			}
			
			// The new slot is the vector's last element, and passing i as the child index keeps
			// drawing order equal to slot order, so higher indices draw on top.
			addView(views.elementAt(views.size() - 1).view, i);
		}
	}
	
	private void postMessage(int index)
	{
		// For example, slot 5 posts message 0x105.
		handler.sendEmptyMessage(index | 0x100);
	}
	
	// called when a view is dismissed
	public void onViewDismissed(int what)
	{
		if(what == GCOVG_CLOSE_BUTTON)
		{
			//close button always means ad dismisses
			setViewVisible(GCOVG_AD_WEBVIEW_WRAP, false);

			setViewVisible(GCOVG_CLOSE_BUTTON, false);

			setViewVisible(GCOVG_AD_FULLSCREEN_WEBVIEW, false);
			
			// After hiding the ad views a new ad request is made, so every close by button or back
			// key queues the next ad.
			AdManager.requestAd(1);
		}
	}
	
	// swallow key events while the fullscreen ad is up, forward them to the
	// menu webview while it is visible
	public boolean interceptKeyEvent(int keyCode, KeyEvent keyEvent)
	{
		// Unlike handleKeyEvent, this only consumes the key and does not treat back as closing the
		// ad.
		if(isViewVisible(GCOVG_AD_FULLSCREEN_WEBVIEW))
		{
			return true;
		}
		else if(isViewVisible(GCOVG_MENU_WEBVIEW))
		{
			views.elementAt(GCOVG_MENU_WEBVIEW).view.dispatchKeyEvent(keyEvent);
			return true;
		}
		
		return false;
	}
	
	// dispatch a key event to the correct view and block message propagation up
	// the view hierarchy
	public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent)
	{
		if(isViewVisible(GCOVG_AD_FULLSCREEN_WEBVIEW))
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				onViewDismissed(GCOVG_CLOSE_BUTTON);
			}
			
			return true;
		}
		else if(isViewVisible(GCOVG_MENU_WEBVIEW))
		{
			views.elementAt(GCOVG_MENU_WEBVIEW).view.dispatchKeyEvent(keyEvent);
			return true;
		}
		
		return false;
	}

	// dispatch a touch event to the given view, in its own coordinates
	public boolean dispatchTouchToView(int viewId, boolean down, int rawX, int rawY)
	{
		// -1 is hitTestView's result for a point outside every touchable slot.
		if(viewId == -1)
		{
			return false;
		}
		
		ViewSlot v = views.elementAt(viewId);
		// The raw point is shifted into the view's own coordinates; a touch at 750,450 on a slot
		// whose top-left is 700,420 arrives at 50,30.
		MotionEvent e = FileUtils.createMotionEvent(down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, rawX - v.bounds.left, rawY - v.bounds.top);
		// The slot rect is in screen coordinates, so the raw point decides whether the touch is claimed.
		return v.view.getVisibility() == View.VISIBLE && v.view.dispatchTouchEvent(e) && FileUtils.containsPoint(v.bounds, rawX, rawY);
	}
	
	public int hitTestView(int x, int y)
	{
		for(int i = 0; i < this.views.size(); ++i)
		{
			if(!(i == GCOVG_CLOSE_BUTTON ||
                                i == GCOVG_AD_WEBVIEW ||
                                i == GCOVG_AD_FULLSCREEN_WEBVIEW ||
                                i == GCOVG_UPPER_DPAD ||
                                i == GCOVG_LOWER_DPAD))
			{
				// only these views take touches
				continue;
			}
			
			ViewSlot ov = views.elementAt(i);
			// Only bounds are tested, not visibility, and the first match in index order wins, so
			// a lower index beats a higher one where rects overlap.
			if(FileUtils.containsPoint(ov.bounds, x, y))
			{
				return i;
			}
		}
		
		return -1;
	}
	
	public void setViewBounds(int what, int left, int top, int right, int bottom)
	{
		// Layout is scheduled only when the slot reports that its rect actually changed.
		if(views.elementAt(what).setBounds(left, top, right, bottom))
		{
			scheduleLayout();
		}
	}
	
	public void setViewVisible(int what, boolean visible)
	{
		if(views.elementAt(what).setVisible(visible))
		{
			scheduleLayout();
		}
	}
	
	public void changeView(int what, View v)
	{
		// Compares by reference, so passing the same view again posts nothing and only logs.
		boolean changed = views.elementAt(what).view != v;
		
		views.elementAt(what).view = v;
		
		if(changed)
		{
			postMessage(what);
		}
		else
		{
			GameDebug.logWarning("changeTrueView called without any changes.");
		}
	}
	
	public GluCanvasOverlayGroup(Context context)
	{
		super(context);
		setId(R.id.GluCanvasOverlayGroup);
		// The static instance is set after setup so it refers to a prepared group.
		FileUtils.prepareViewGroup(this);

		instance = this;
	}
	
	@Override
	protected boolean checkLayoutParams (ViewGroup.LayoutParams p)
	{
		return p instanceof GluCanvasOverlayGroup.LayoutParams;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Walks from the highest index down, matching the drawing order, so the topmost slot gets
		// the first chance to consume the event.
		for(int i=views.size()-1;i>=0;i--)
		{
			if(views.elementAt(i).handleTouch(e))
			{
				return true;
			}
		}
		return false;
	}
	
	@Override
	public ViewGroup.LayoutParams generateLayoutParams (AttributeSet attrs)
	{
		// Children get screen-sized params whatever the XML attributes say.
		return new GluCanvasOverlayGroup.LayoutParams(FileUtils.getScreenWidth(), FileUtils.getScreenHeight(), 0, 0);
	}
	
	@Override
	protected ViewGroup.LayoutParams generateLayoutParams (ViewGroup.LayoutParams p)
	{
		return new GluCanvasOverlayGroup.LayoutParams(p);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b )
	{
		int N = views.size();

	    for (int i = 0; i < N; i++)
	    {
	    	ViewSlot v = views.elementAt(i);
            View child = v.view;
            // INVISIBLE rather than GONE keeps hidden children laid out at their slot rect.
            child.setVisibility(v.visible ? View.VISIBLE : View.INVISIBLE);
            child.layout(v.bounds.left, v.bounds.top, v.bounds.right, v.bounds.bottom);
	    }
	    
	    // Cleared after the pass so the next change can post a new layout message.
	    layoutPending = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = FileUtils.getScreenHeight();
		int width = FileUtils.getScreenWidth();

		measureChildren(widthMeasureSpec, heightMeasureSpec);

	    // Asks for the full screen size; resolveSize lets an exact or smaller parent spec override
	    // it.
	    setMeasuredDimension(
	    		resolveSize(width, widthMeasureSpec),
	    		resolveSize(height, heightMeasureSpec));
	}
	
	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public LayoutParams(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		
		public LayoutParams(int width, int height, int pos, int index)
		{
			super(width, height);
			this.pos = pos;
		}
		
		public LayoutParams(ViewGroup.LayoutParams source)
		{
			super(source);
		}
		
		public int pos;
	}
}
