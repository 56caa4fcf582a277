package com.nordanix.android;

import android.view.MotionEvent;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Passes touches to the game: action 0 (down) goes to GluJNI.pointerPressed, 1 (up) to
 * pointerReleased and 2 (move) to pointerDragged, with the pointer id first. It keeps the
 * pointers that are down, so reset() can release them and a later up or move of a released
 * pointer is dropped. GameView creates it; VirtualCursorView clicks through it as pointer 1024.
 */
public class TouchInput
{
	/**
	 * Holds the last TouchInput constructed; a newer one replaces it.
	 */
	public static TouchInput instance = null;

	// pointer id (Integer) -> last position {x, y}
	private final Hashtable down = new Hashtable();


	public TouchInput()
	{
		instance = this;
	} // constructor


	public void sendTouch(int action, int x, int y, int pointerId)
	{
		// Hashtable keys must be objects, hence the boxed id.
		Integer id = new Integer(pointerId);

		if (action == MotionEvent.ACTION_DOWN)
		{
			// A repeated down for an id already held overwrites its position and is passed on
			// again.
			down.put(id, new int[] { x, y });
			GluJNI.pointerPressed(pointerId, x, y);
		}
		else if (action == MotionEvent.ACTION_UP)
		{
			// An up for a pointer never pressed is dropped. Any other action, such as cancel, is
			// ignored and leaves the pointer down.
			if (down.remove(id) != null)
			{
				GluJNI.pointerReleased(pointerId, x, y);
			}
		}
		else if (action == MotionEvent.ACTION_MOVE)
		{
			if (down.containsKey(id))
			{
				down.put(id, new int[] { x, y });
				GluJNI.pointerDragged(pointerId, x, y);
			}
		}
	} // sendTouch


	/**
	 * Releases every pointer that is still down, where it was last seen.
	 */
	public void reset()
	{
		for (Enumeration e = down.keys(); e.hasMoreElements();)
		{
			Integer id = (Integer) e.nextElement();
			int[] pos = (int[]) down.get(id);
			GluJNI.pointerReleased(id.intValue(), pos[0], pos[1]);
		}
		// Cleared only after every held pointer has been released, so later ups or moves of them
		// are dropped.
		down.clear();
	} // reset
}
