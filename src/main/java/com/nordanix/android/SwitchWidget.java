/*
 * On/off toggle row for a settings layout: it draws its label plus one of four switch images
 * chosen by the on and pressed flags. It flips on when a touch that began on the image is released
 * over it, sending 1 or 0 through sendSimpleGnsEvent. The image sits right-aligned in the row,
 * placed by activate, and centered vertically in the constructor.
 */
package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.nordanix.android.spacebros.R;

public class SwitchWidget extends Widget {
	
	public SwitchWidget( String label, int id, boolean on, int rowTop ) {
		super( GnsLayout.settings.rowWidth, GnsLayout.settings.rowHeight, rowTop, id );
		
		setLabel( label );
		
		this.on = on;
		onDrawable = FileUtils.getDrawable( R.drawable.gns_switch_on );
		offDrawable = FileUtils.getDrawable( R.drawable.gns_switch_off );
		onHighlightDrawable = FileUtils.getDrawable( R.drawable.gns_switch_on_highlight );
		offHighlightDrawable = FileUtils.getDrawable( R.drawable.gns_switch_off_highlight );
		
		// Shift binds looser than +, so this is the row's vertical midpoint minus half the image
		// height: top 100, bottom 160, height 40 gives 110.
		y = ( bottom + top >> 1 ) - ( onDrawable.getIntrinsicHeight() >> 1 );
		
		activate();
	}

	/* (non-Javadoc)
	 * @see com.nordanix.android.Widget#draw(android.graphics.Canvas)
	 */
	@Override
	public void draw( Canvas canvas ) {
		drawLabel( canvas );
		
		FileUtils.drawDrawable( canvas, on ? pressed ? onHighlightDrawable : onDrawable : pressed ? offHighlightDrawable : offDrawable, x, y );
	}

	/* (non-Javadoc)
	 * @see com.nordanix.android.Widget#handleTouch(int, int, int)
	 */
	@Override
	public boolean handleTouch( int action, int x, int y ) {
		
		boolean okay = false;
		
		// The hit box is the image grown by thumbRadius on each side; x and y are the touch,
		// this.x and this.y the image.
		final boolean thumbTouched = x >= this.x - GnsLayout.thumbRadius && x < this.x + onDrawable.getIntrinsicWidth() + GnsLayout.thumbRadius
							   && y >= this.y - GnsLayout.thumbRadius && y < this.y + onDrawable.getIntrinsicHeight() + GnsLayout.thumbRadius;
		
		if( thumbTouched && action == MotionEvent.ACTION_DOWN ) {
			
			pressed = okay = true;
		}
		else if( pressed && action == MotionEvent.ACTION_MOVE ) {

			okay = true;
		}
		else if( pressed && action == MotionEvent.ACTION_UP ) {
			
			pressed = false;
			okay = true;
			
			// Releasing off the image ends the press without toggling.
			if( thumbTouched ) {
				
				on = !on;
				
				sendSimpleGnsEvent( on ? 1 : 0 );
			}
		}

		return okay;
	}
	
	/* (non-Javadoc)
	 * @see com.nordanix.android.Widget#activate()
	 */
	@Override
	public void activate() {
		x = left + width - ( GnsLayout.marginMedium << 1 ) - onDrawable.getIntrinsicWidth();
	}
	
	public boolean on;
	
	public Drawable onDrawable, offDrawable;
	public Drawable onHighlightDrawable, offHighlightDrawable;
	
	public int x, y;
	
	public boolean pressed;
}
