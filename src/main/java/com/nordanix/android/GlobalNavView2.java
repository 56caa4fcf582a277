package com.nordanix.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.nordanix.android.spacebros.R;

import java.util.Vector;

/**
 * The global navigation screen, laid over the game: the header bar (SlideButtonView, which
 * closes it), a row of tabs and the page (GlobalNavView). Tab 0 is the About page with the
 * game's settings widgets; the game adds web tabs. Messages 11 and 12 show and hide it; the game
 * drives it through gnsEvent (handleCommand).
 */
public class GlobalNavView2 extends LinearLayout
{
	public static GlobalNavView2 instance = null;
	
	/**
	 * Set from the screen width in init.
	 */
	public static int layoutWidth = 1;
	
	// header and selected tab gradient, one colour pair
	public static int[] selectedGradient = { 0xFF4A8AE0, 0xFF1C4C8C };
	private static int[] tabGradient = { 0xFF606060, 0xFF303030 };
	
	// icon indices: 0 About tab, 1 close, 2..7 web tabs 1..6, 8 About page background
	private static final int MAX_TABS = 7;
	private static final int ICON_BACKGROUND = 8;
	
	public GlobalNavView webView = null;
	public TabSelector tabSelector = null;
	public Drawable[] iconDrawables = null;
	
	// set when a tab's page is loaded; the first finished page then clears the history
	public boolean urlLoaded = false;
	public String upsellUrl = null;
	
	private SlideButtonView slideButton = null;
	private Vector tabLabels = new Vector();
	private Vector tabUrls = new Vector();
	
	
	public GlobalNavView2()
	{
		super(GameLet.instance);
		setOrientation(LinearLayout.VERTICAL);
		instance = this;
	} // constructor
	
	
	public void init()
	{
		layoutWidth = FileUtils.getScreenWidth();
		
		// Nine slots, 0..8, one per icon index.
		iconDrawables = new Drawable[ICON_BACKGROUND + 1];
		iconDrawables[0] = FileUtils.getDrawable(R.drawable.gns_about);
		iconDrawables[1] = FileUtils.getDrawable(R.drawable.gns_close);
		iconDrawables[2] = FileUtils.getDrawable(R.drawable.gns_tab1);
		iconDrawables[3] = FileUtils.getDrawable(R.drawable.gns_tab2);
		iconDrawables[4] = FileUtils.getDrawable(R.drawable.gns_tab3);
		iconDrawables[5] = FileUtils.getDrawable(R.drawable.gns_tab4);
		iconDrawables[6] = FileUtils.getDrawable(R.drawable.gns_tab5);
		iconDrawables[7] = FileUtils.getDrawable(R.drawable.gns_tab6);
		iconDrawables[ICON_BACKGROUND] = FileUtils.getDrawable(R.drawable.gns_background);
		
		upsellUrl = (String)GameLet.instance.properties.get("Glu-Upsell-URL");
		
		// Tab 0 is About and has no URL. tabLabels and tabUrls stay the same length, index for
		// index.
		tabLabels.addElement(FileUtils.getString(R.string.IDS_GNS_ABOUT));
		tabUrls.addElement(null);
		
		slideButton = new SlideButtonView(this);
		tabSelector = new TabSelector(GameLet.instance);
		webView = new GlobalNavView();
		webView.setWrappedText(FileUtils.getString(R.string.app_name));
		
		addView(slideButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FileUtils.scaleToScreen(40)));
		addView(tabSelector, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FileUtils.scaleToScreen(36)));
		// Height 0 with weight 1: the page takes what the scaled 40 and 36 bars leave.
		addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));
	} // init
	
	
	public String getCurrentTabLabel()
	{
		return (String)tabLabels.elementAt(tabSelector.getSelectedIndex());
	} // getCurrentTabLabel
	
	
	/**
	 * A web tab steps back through its pages; from the About page or a tab's first page, back
	 * closes the screen.
	 */
	public void goBack()
	{
		if (!webView.isActive() && webView.canGoBack())
		{
			webView.historyBack();
		}
		else
		{
			GameLet.instance.postMessage12();
		}
	} // goBack
	
	
	// Adds a web tab and returns its index, or 0 when all tabs are taken.
	public int addTab(String label, String url)
	{
		// With About and six web tabs the size is 7, so a seventh web tab is refused. 0 is never a
		// web tab's index.
		if (tabLabels.size() >= MAX_TABS)
		{
			return 0;
		}
		
		tabLabels.addElement(label);
		tabUrls.addElement(url);
		// postInvalidate, so this may be called from any thread.
		tabSelector.postInvalidate();
		return tabLabels.size() - 1;
	} // addTab
	
	
	// a web tab loads its page
	public void selectTab(int index)
	{
		// The index is not checked. Index 0 shows About without loading anything.
		tabSelector.selectedIndex = index;
		
		if (index != 0)
		{
			// urlLoaded is set before loadUrl, so the page about to finish is the one that clears
			// the history.
			urlLoaded = true;
			webView.loadUrl((String)tabUrls.elementAt(index));
		}
		
		tabSelector.invalidate();
		slideButton.invalidate();
		webView.invalidate();
	} // selectTab
	
	
	/**
	 * gnsEvent from the game. The code names no command numbers; these are the smallest set its
	 * parts need. Text comes in text, a URL in data.
	 * 1 show the screen (returns 1, or 0 when Glu-Globalnav-Disabled),
	 * 2 add a web tab (text label, data URL; returns its index), 3 set the About text,
	 * 4 add a switch (arg GNS id, text label, data[0] != 0 for on),
	 * 5 add a list (arg GNS id, text title), 6 add an item to the last list (arg row id, text),
	 * 7 select the last list's row arg.
	 */
	public static int handleCommand(int command, int arg, byte[] data, char[] text)
	{
		if (instance == null)
		{
			GameDebug.logWarning("GNS not created, command " + command + " dropped.");
			return 0;
		}
		
		// Trimmed. Null text gives a null string.
		String str = text == null ? null : new String(text).trim();
		
		if (command == 1)
		{
			// When disabled, nothing is shown and 0 is returned.
			if (BuildSettings.globalNavDisabled)
			{
				return 0;
			}
			GameLet.instance.postMessage11();
			return 1;
		}
		else if (command == 2)
		{
			// The URL is decoded from data. Null data gives a null URL.
			return instance.addTab(str, data == null ? null : FileUtils.bytesToString(data));
		}
		else if (command == 3)
		{
			instance.webView.setWrappedText(str);
		}
		else if (command == 4)
		{
			// Missing or empty data means off.
			NavWidgetPanel.instance.addSwitch(str, arg, data != null && data.length > 0 && data[0] != 0);
		}
		else if (command == 5)
		{
			NavWidgetPanel.instance.addList(str, arg);
		}
		else if (command == 6)
		{
			NavWidgetPanel.instance.addListItem(arg, str);
		}
		else if (command == 7)
		{
			NavWidgetPanel.instance.selectListItem(arg);
		}
		else
		{
			// Unknown commands return 0. Known commands other than 1 and 2 return 1.
			return 0;
		}
		return 1;
	} // handleCommand
	
	
	/**
	 * The row of tabs under the header: icon and label per tab, the selected one in the header's
	 * gradient. A tap selects a tab.
	 */
	public class TabSelector extends View
	{
		public int selectedIndex = 0;
		
		private Paint paint = null;
		
		public TabSelector(Context context)
		{
			super(context);
			
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextSize(FileUtils.scaleToScreen(13));
			paint.setColor(0xFFFFFFFF);
			paint.setTextAlign(Paint.Align.LEFT);
		} // constructor
		
		public int getSelectedIndex()
		{
			return selectedIndex;
		} // getSelectedIndex
		
		@Override
		public void onDraw(Canvas c)
		{
			int count = tabLabels.size();
			int h = getHeight();
			// The icon is 3/4 of the bar height. For example, h 36 gives 27, with a margin of
			// (36-27)>>1 = 4.
			int iconSize = (h * 3) >> 2;
			
			for (int i = 0; i < count; i++)
			{
				// Integer division makes the tabs fill the width exactly. For example, width 480
				// with 7 tabs gives edges 0, 68, 137, ...
				int x1 = getWidth() * i / count;
				int x2 = getWidth() * (i + 1) / count;
				FileUtils.drawGradientRect(c, i == selectedIndex ? selectedGradient : tabGradient, true, x1, 0, x2, h);
				
				int ix = x1 + ((h - iconSize) >> 1);
				int iy = (h - iconSize) >> 1;
				// Tab i>0 uses icon i+1, which skips the close icon at 1.
				FileUtils.drawDrawableRegion(c, iconDrawables[i == 0 ? 0 : i + 1], ix, iy, ix + iconSize, iy + iconSize);
				
				c.save();
				// The clip keeps a long label inside its own tab.
				c.clipRect(x1, 0, x2, h);
				// The label starts one bar height in, past the icon square. The baseline sits half
				// a text size below the middle.
				c.drawText((String)tabLabels.elementAt(i), x1 + h, (h >> 1) + paint.getTextSize() / 2.0F, paint);
				c.restore();
			}
		} // onDraw
		
		@Override
		public boolean onTouchEvent(MotionEvent e)
		{
			// Only a release inside the width selects a tab. true is always returned, so the row
			// takes every touch.
			if (e.getAction() == MotionEvent.ACTION_UP && e.getX() >= 0 && e.getX() < getWidth())
			{
				// For example, x 300 with 7 tabs and width 480 gives 2100 / 480 = 4.
				selectTab((int)e.getX() * tabLabels.size() / getWidth());
			}
			return true;
		} // onTouchEvent
	} // class TabSelector
} // class GlobalNavView2
