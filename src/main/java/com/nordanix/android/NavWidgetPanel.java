package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Vector;

/**
 * The settings panel at the top of the About page of the global navigation screen. The game adds
 * its switches and lists through gnsEvent; they are stacked in rows, drawn in page coordinates
 * and fed the page's touches.
 */
public class NavWidgetPanel
{
	public static NavWidgetPanel instance = null;
	
	public static int marginSmall = 4;
	// drag distance that turns a press in an open list into scrolling
	public static int dragThreshold = 10;
	public static int borderPadding = 6;
	
	// scratch rectangle for rounded borders
	public static RectF bounds = new RectF();
	
	// gradient of a pressed row and of a normal row
	public static int[] pressedRowColors = { 0xFF9CC3EE, 0xFF3A7BD5 };
	public static int[] rowColors = { 0xFFFFFFFF, 0xFFD6D6D6 };
	
	public Paint centerTextPaint = null;
	public Paint borderPaint = null;
	
	private Paint panelPaint = null;
	private Vector widgets = new Vector();
	private ScrollableList lastList = null;
	private Widget touchTarget = null;
	private int panelWidth = 1;
	private int top = 0;
	private int rowHeight = 1;
	
	public NavWidgetPanel(int width, int top)
	{
		// Built first: getRowWidth and the GnsLayout below read GnsPanel.marginMedium only after
		// this scales it.
		new GnsPanel();
		
		marginSmall = FileUtils.scaleToScreen(4);
		dragThreshold = FileUtils.scaleToScreen(10);
		borderPadding = FileUtils.scaleToScreen(6);
		
		this.panelWidth = width;
		this.top = top;
		rowHeight = FileUtils.scaleToScreen(36);
		
		// SwitchWidget sizes itself from GnsLayout.settings, so this has to exist before the first
		// addSwitch.
		GnsLayout.settings = new GnsLayout(getRowWidth(), rowHeight);
		
		centerTextPaint = new Paint();
		centerTextPaint.setAntiAlias(true);
		centerTextPaint.setTextSize(FileUtils.scaleToScreen(14));
		centerTextPaint.setColor(0xFF202020);
		centerTextPaint.setTextAlign(Paint.Align.CENTER);
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(FileUtils.scaleToScreen(2));
		borderPaint.setColor(0xFF505050);
		
		panelPaint = new Paint();
		panelPaint.setAntiAlias(true);
		panelPaint.setColor(0xA0FFFFFF);
		
		instance = this;
	} // constructor
	
	/**
	 * Rows span the panel less the widgets' left margin on each side; the panel itself starts at
	 * GlobalNavView.margin.
	 */
	private int getRowWidth()
	{
		// With panelWidth 300, margin 10 and marginMedium 12 a row is 300 + 20 - 24 = 296 wide.
		return panelWidth + (GlobalNavView.margin << 1) - (GnsPanel.marginMedium << 1);
	} // getRowWidth
	
	private int getNextRowTop()
	{
		// A row's top is fixed when it is added: top 100, padding 6, rows of 36 and two rows give
		// 178.
		return top + borderPadding + widgets.size() * rowHeight;
	} // getNextRowTop
	
	public int getHeight()
	{
		// An empty panel takes no room; three rows of 36 with padding 6 make 120.
		return widgets.size() == 0 ? 0 : widgets.size() * rowHeight + (borderPadding << 1);
	} // getHeight
	
	public void setPanelWidth(int width)
	{
		if (width != panelWidth)
		{
			panelWidth = width;
			// The shared layout is updated first; each widget then takes the new width and
			// activate recomputes its bounds.
			GnsLayout.settings.rowWidth = getRowWidth();
			for (int i = 0; i < widgets.size(); i++)
			{
				Widget w = (Widget)widgets.elementAt(i);
				w.setWidth(getRowWidth());
				w.activate();
			}
		}
	} // setPanelWidth
	
	public void addSwitch(String label, int gnsId, boolean on)
	{
		widgets.addElement(new SwitchWidget(label, gnsId, on, getNextRowTop()));
	} // addSwitch
	
	public void addList(String title, int gnsId)
	{
		// The list joins the rows only with its first item; a later addList leaves this list with
		// the items it has.
		lastList = new ScrollableList(title, getRowWidth(), rowHeight);
		lastList.gnsId = gnsId;
	} // addList
	
	// Items and selections go to the list added last. A list joins the rows with its first item,
	// since ScrollableList cannot draw without one.
	public void addListItem(int rowId, String text)
	{
		if (lastList != null)
		{
			lastList.addItem(rowId, text);
			if (!widgets.contains(lastList))
			{
				// The top is taken now, so list rows follow the order of first items, not of
				// addList calls.
				lastList.setTop(getNextRowTop());
				lastList.activate();
				widgets.addElement(lastList);
			}
		}
	} // addListItem
	
	public void selectListItem(int rowId)
	{
		if (lastList != null)
		{
			lastList.selectItemById(rowId);
		}
	} // selectListItem
	
	private static boolean isPromptOpen()
	{
		return PromptButtonWidget.activePrompt != null && PromptButtonWidget.activePrompt.promptOpen;
	} // isPromptOpen
	
	public void draw(Canvas c)
	{
		if (widgets.size() == 0)
		{
			return;
		}
		
		bounds.set(GlobalNavView.margin, top, GlobalNavView.margin + panelWidth, top + getHeight());
		c.drawRoundRect(bounds, borderPadding, borderPadding, panelPaint);
		
		for (int i = 0; i < widgets.size(); i++)
		{
			Widget w = (Widget)widgets.elementAt(i);
			if (!isPromptOpen() || w != PromptButtonWidget.activePrompt)
			{
				w.draw(c);
			}
		}
		
		// an open list is drawn last so that it lies over the rows below it
		if (isPromptOpen())
		{
			PromptButtonWidget.activePrompt.draw(c);
		}
	} // draw
	
	/**
	 * An open list takes every touch. Otherwise the widget that takes the press gets the rest of
	 * the gesture.
	 */
	public boolean onTouch(int action, int x, int y)
	{
		if (isPromptOpen())
		{
			return PromptButtonWidget.activePrompt.handleTouch(action, x, y);
		}
		
		if (action == MotionEvent.ACTION_DOWN)
		{
			// Each press picks a new target: the first widget in row order that takes it.
			touchTarget = null;
			for (int i = 0; i < widgets.size(); i++)
			{
				Widget w = (Widget)widgets.elementAt(i);
				if (w.handleTouch(action, x, y))
				{
					touchTarget = w;
					return true;
				}
			}
			return false;
		}
		
		// Moves and releases of a press that no widget took are not handled.
		if (touchTarget == null)
		{
			return false;
		}
		
		boolean handled = touchTarget.handleTouch(action, x, y);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			touchTarget = null;
		}
		return handled;
	} // onTouch
	
	// dialog result of a prompt (GluCallbacks.buttonPromptCallback)
	public static void onPromptResult(int result)
	{
		if (PromptButtonWidget.activePrompt != null)
		{
			PromptButtonWidget.activePrompt.notifySelected(result);
		}
	} // onPromptResult
} // class NavWidgetPanel
