/*
 * Delayed long-press check posted by the gesture listener's down handler: if the press flag is
 * still set when it runs, the bottom overlay is shown; a null anywhere along the reference chain
 * ends it with no effect.
 */
package com.norveza;

final class FlingDelayTask implements Runnable {
    private FlingGestureListener gestureListener;
    
    FlingDelayTask(final FlingGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }
    
    @Override
    public final void run() {
        try {
            if (this.gestureListener.flingView.pressed) {
                this.gestureListener.flingView.host.showBottomOverlay();
            }
        }
        catch (final NullPointerException err) {
            ;
        }
    }
}
