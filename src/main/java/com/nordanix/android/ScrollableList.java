/*
 * Drop-down picker widget. When closed, it draws the selected item's text in its bounds; a press
 * and release inside the bounds opens it. Opening calls updateBounds, which centres a list
 * rectangle on the widget and keeps it within the web view's visible range. When open, touches
 * highlight, drag-scroll or pick rows. A tap outside closes the list silently, and a tap on a row
 * selects it and notifies with that row's id. addItem keeps items and itemIds as parallel Vectors
 * in text order.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Vector;

public class ScrollableList extends PromptButtonWidget {
	
	/**
	 * Parallel to itemIds: index i in both describes the same row.
	 */
	private Vector items = new Vector();
	private Vector itemIds = new Vector();
	private int selectedIndex = 0; //Assume lists are non-empty
	private boolean expanded = false;
	private boolean scrollable = false;
	/**
	 * Total height of all rows in pixels, recomputed only for scrollable lists.
	 */
	private int contentHeight = 1;
	/**
	 * Pixels scrolled past the top of the first row, kept between 0 and contentHeight minus the
	 * list height, minus 1.
	 */
	private int scrollOffset = 0;
	private Rect listRect = new Rect();
	
	/**
	 * -1 means no row is highlighted.
	 */
	private int pressedIndex = -1;
	private boolean dragging = false;
	private boolean scrolling = false;
	private int downX = -1;	
	private int lastY = -1;	
	
	public ScrollableList(String title, int width, int height) {
		super(title, width, height);
	}
	
	private void collapse(boolean notify) {
		expanded = false;		
		if (notify) {
			notifySelected((Integer) itemIds.elementAt(selectedIndex));
		}
		// Clearing promptOpen when closed pairs with updateBounds setting it, so redraw covers
		// the expanded area only while open.
		promptOpen = false;
	}
	
	private void updateBounds() {
		expanded = true;
		
		// Caps the list at 5.5 row heights. Example: with a row height of 40, 3 items give 120 px,
		// and 10 items are capped at 220 px.
		int maxListHeight = 55 * (bounds.bottom - bounds.top) / 10;
		int listHeight = Math.min((bounds.bottom - bounds.top) * items.size(), maxListHeight);
		
		//Load top and bottom from webview
		int topBound = 0 + GlobalNavView2.instance.webView.scrollY;
		int bottomBound = topBound + GlobalNavView2.instance.webView.computeHeight();
		int pivot = bounds.top + ((bounds.bottom - bounds.top) >> 1);
		
		listRect.top = pivot - (listHeight >> 1);
		listRect.bottom = listRect.top + listHeight;
		listRect.left = bounds.left;
		listRect.right = bounds.right;
		
		// Only one edge is corrected. A list taller than the visible range stays pinned to the top
		// and overflows at the bottom.
		if (listRect.top < topBound) {
			listRect.top = topBound;
			listRect.bottom = listRect.top + listHeight;
		} else if (listRect.bottom > bottomBound) {
			listRect.bottom = bottomBound;
			listRect.top = listRect.bottom - listHeight;
		}
		
		// More than 5 rows overflow the 5.5-row cap, so only those lists scroll. For shorter lists
		// scrollOffset keeps its previous value.
		scrollable = (items.size() > 5);
		if (scrollable) {
			contentHeight = (bounds.bottom - bounds.top) * items.size();
			
			//Initialize scroll
			if (selectedIndex > 4) {
				scrollOffset = (bounds.bottom - bounds.top) * (selectedIndex - 4);
				if (scrollOffset >= contentHeight - (listRect.bottom - listRect.top)) {
					scrollOffset = contentHeight - (listRect.bottom - listRect.top) - 1;
				}
			} else {
				scrollOffset = 0;
			}
		}
		
		//Reset states that can occur during expansions
		pressedIndex = -1;
		dragging = false;
		scrolling = false;
		
		promptOpen = true;
	}
	
	private void dragScroll(int currentY) {
		if (scrollable) {
			// Dragging the finger upward (currentY falls) increases the offset and reveals later
			// rows.
			scrollOffset += (lastY - currentY);
			lastY = currentY;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (scrollOffset >= contentHeight - (listRect.bottom - listRect.top)) {
				scrollOffset = contentHeight - (listRect.bottom - listRect.top) - 1;
			}
		}
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
	
	/**
	 * Inserts before the first item that compares greater, case-sensitively. A duplicate text is
	 * ignored, so the first id added for a text wins. selectedIndex is not shifted by an
	 * insertion.
	 */
	public void addItem(int rowId, String text) {
		//Insert in alphabetical order
		for (int i = 0; i < items.size(); i += 1) {
			if (((String) items.elementAt(i)).equals(text)) {
				return;
			} else if (((String) items.elementAt(i)).compareTo(text) > 0) {
				items.insertElementAt(text, i);
				itemIds.insertElementAt(new Integer(rowId), i);
				return;
			}
		}
		items.addElement(text);
		itemIds.addElement(new Integer(rowId));
	}
	
	@Override
	public void draw(Canvas g) {
		drawBackground(g);
		
		if (expanded) {
			g.save();
			g.clipRect(listRect);
			
			int itemHeight = bounds.bottom - bounds.top;
			
			// Draws from the first row touched by the offset through up to six more rows, enough
			// to cover 5.5 visible rows plus a partial one. Example: offset 100 at height 40 gives
			// startIndex 2, drawn 20 px above the list top and clipped.
			int startIndex = scrollOffset / itemHeight;
			int endIndex = Math.min(items.size() - 1, startIndex + 6);
			int topY = listRect.top - scrollOffset;
			int x = listRect.left;
			int w = listRect.right - listRect.left;
			
			Paint p = NavWidgetPanel.instance.centerTextPaint;
			
			for (int i = startIndex; i <= endIndex; i += 1) {
				int y = topY + (i * itemHeight);
				
				FileUtils.drawGradientRect(g, (i == pressedIndex) ? 
						NavWidgetPanel.pressedRowColors : NavWidgetPanel.rowColors, 
						true, x, y, x + w, y + itemHeight);
				// Text is centred horizontally; the baseline sits half the text size below the row
				// middle.
				g.drawText((String) items.elementAt(i), x + (w >> 1), y + (itemHeight >> 1) + p.getTextSize() / 2.0F, p);
			}
			g.restore();
			
			// The border is drawn after restore, so the clip does not cut it. It extends half the
			// padding outside listRect and is written into the shared static
			// NavWidgetPanel.bounds.
			NavWidgetPanel.bounds.top = listRect.top - NavWidgetPanel.borderPadding / 2f;
			NavWidgetPanel.bounds.left = listRect.left - NavWidgetPanel.borderPadding / 2f;
			NavWidgetPanel.bounds.bottom = listRect.bottom + NavWidgetPanel.borderPadding / 2f;
			NavWidgetPanel.bounds.right = listRect.right + NavWidgetPanel.borderPadding / 2f;
			g.drawRoundRect(NavWidgetPanel.bounds, NavWidgetPanel.borderPadding, NavWidgetPanel.borderPadding, NavWidgetPanel.instance.borderPaint);
			
		} 
		else {			
			drawText(g, (String) items.elementAt(selectedIndex));
		}
	}
	
	@Override
	public boolean handleTouch(int action, int pX, int pY) {
		boolean consumed = false;
		
		if (expanded) {
			consumed = true;
			boolean inRect = FileUtils.containsPoint(listRect, pX, pY);
			int newIndex = -1;
			
			if (inRect) {
				// Maps the touch to a row through the scroll offset and clamps it to a valid
				// index. Example: pY 70 px below the top, offset 100, height 40 gives row 4.
				newIndex = (pY - listRect.top + scrollOffset) / (bounds.bottom - bounds.top);
				if (newIndex < 0) {
					newIndex = 0;
				} else if (newIndex >= items.size()) {
					newIndex = items.size() - 1;
				}
			}
			
			if (action == MotionEvent.ACTION_DOWN) {
				if (!inRect) {
					// A press outside the open list closes it without notifying, keeping the old
					// selection.
					collapse(false);
				} else {
					dragging = true;
					downX = pX;
					lastY = pY;
					pressedIndex = newIndex;
				}
			} else if (dragging && action == MotionEvent.ACTION_MOVE) {
				if (scrolling) {
					dragScroll(pY);
				} else if (Math.abs(pY - lastY) >= NavWidgetPanel.dragThreshold) {
					scrolling = true;
					pressedIndex = -1;
					dragScroll(pY);
				}
			} else if (dragging && action == MotionEvent.ACTION_UP) {
				if (scrolling) {
					dragScroll(pY);
					scrolling = false;
				} else if ((Math.abs(pY - lastY) < NavWidgetPanel.dragThreshold) 
						&& (Math.abs(pX - downX) < NavWidgetPanel.dragThreshold)) {
					//Update index (even if it is the same) and collapse
					setSelectedIndex(pressedIndex);
					collapse(true);
				}
				dragging = false;
			}
		} else {
			// When closed, the list opens only if both the press and the release fall inside the
			// bounds; the release also makes this the active prompt.
			boolean inBounds = FileUtils.containsPoint(bounds, pX, pY);
			if (action == MotionEvent.ACTION_DOWN && inBounds) {
				pressed = true;
				consumed = true;
			} else if (action == MotionEvent.ACTION_MOVE && pressed) {
				consumed = true;
			} else if (action == MotionEvent.ACTION_UP) {
				if (inBounds && pressed) {
					activePrompt = this;
					updateBounds();
				}
				pressed = false;
				consumed = true;
			} else {
				// Any other action is consumed only while a press started inside the widget.
				consumed = pressed;
			}
		}
		return consumed;
	}
	
	/**
	 * An unknown id leaves the selection unchanged; with duplicate ids, the first match wins.
	 */
	public void selectItemById(int id) {
		for (int i = 0; i < itemIds.size(); i += 1) {
			if (((Integer) itemIds.elementAt(i)).intValue() == id) {
				setSelectedIndex(i);
				return;
			}
		}		
	}
	
}
