/*
 * Turns horizontal swipes that start at a screen edge into tab switches on the view's controller.
 * A swipe starting within edgeSlop pixels of the left edge moves to the previous tab, and one near
 * the right edge moves to the next.
 */
package com.norveza;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.norveza.analytics.DeviceInfo;

final class EdgeGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private final int edgeSlop;
	
	private NorvezaView view;

	// Set once a touch has moved a tab, so one swipe moves one tab; the next touch clears it.
	private boolean tabMoved;
	
	EdgeGestureListener(final NorvezaView view){
		super();
		this.edgeSlop = view.viewConfig.getScaledEdgeSlop();
		this.view = view;
	}

	@Override
	public final boolean onSingleTapUp(final MotionEvent event) {
		if(view.actionModeView != null && DeviceInfo.sdkVersion < 19){
			view.clearSelection();
		}
		return super.onSingleTapUp(event);
	}

	@Override
	public final boolean onDown(final MotionEvent event) {
		tabMoved = false;
		return super.onDown(event);
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		if(tabMoved || Math.abs(distanceX) < Math.abs(distanceY)){
			return false;
		}
		boolean gestureHandled = false;
		// Example: with edgeSlop 24 and screen width 1080, a swipe starting at x=10 goes back, one
		// at x=1070 goes forward, and one at x=500 does nothing.
		if(e1.getX() < this.edgeSlop){
			//show the tabs view
			tabMoved = true;
			gestureHandled = view.controller.moveToPrevious();
		}else if(e1.getX() > view.controller.getScreenWidth() - edgeSlop){
			tabMoved = true;
			gestureHandled = view.controller.moveToNext();
		}
		return gestureHandled;
	}
}
