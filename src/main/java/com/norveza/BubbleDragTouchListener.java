/*
 * Lets a finger drag the demo service's floating overlay window. A press records the offset
 * between the window origin and the touch point. Each move adds that offset back to the new raw
 * touch, clamps the result so the window stays on screen and pushes it to the service's window
 * manager. Nothing happens while the service's overlay view is null.
 */
package com.norveza;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

final class BubbleDragTouchListener implements View.OnTouchListener {
    private NorvezaDemoService service;
    private DisplayMetrics metrics;
    
    /**
     * Window origin minus touch position, set at ACTION_DOWN; moves add it back to the raw
     * coordinates, so it is only meaningful after a down event.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    
    BubbleDragTouchListener(final NorvezaDemoService service, final DisplayMetrics metrics) {
        super();
        
        this.service = service;
        this.metrics = metrics;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        
        if (this.service.overlayView != null) {
            
            final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams)this.service.overlayView.getLayoutParams();
            
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Example: window at x=100 and finger down at raw x=130 give an offset of -30,
                    // so moving the finger to 200 places the window at 170.
                    this.touchOffsetX = (int)(layoutParams.x - event.getRawX());
                    this.touchOffsetY = (int)(layoutParams.y - event.getRawY());
                    
                    break;
                case MotionEvent.ACTION_MOVE:
                    int newX = (int)(event.getRawX() + this.touchOffsetX);
                    int newY = (int)(event.getRawY() + this.touchOffsetY);
                    
                    // Clamping keeps the whole overlay visible: on a 1080-wide display with a
                    // 200-wide view, x is held within 0..880, and y is held the same way against
                    // the height.
                    if (newX < 0) {
                        newX = 0;
                    }
                    else if (newX > this.metrics.widthPixels - this.service.overlayView.getWidth()) {
                        newX = this.metrics.widthPixels - this.service.overlayView.getWidth();
                    }
                    
                    if (newY < 0) {
                        newY = 0;
                    }
                    else if (newY > this.metrics.heightPixels - this.service.overlayView.getHeight()) {
                        newY = this.metrics.heightPixels - this.service.overlayView.getHeight();
                    }
                    
                    layoutParams.x = newX;
                    layoutParams.y = newY;
                    this.service.windowManager.updateViewLayout(this.service.overlayView, layoutParams);
                    break;
            }
        }
        
        // Every touch is consumed, whether or not the overlay exists.
        return true;
    }
}
