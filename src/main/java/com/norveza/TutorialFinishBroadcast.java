/*
 * Posted a second after a bubble tap during the tutorial. When it runs it re-checks the tutorial
 * flag and only then sends the finishTutorial broadcast through the fling view's context.
 */
package com.norveza;

import android.content.Intent;

import com.norveza.analytics.AppSettings;

final class TutorialFinishBroadcast implements Runnable {
    private FlingGestureListener gestureListener;
    
    TutorialFinishBroadcast(final FlingGestureListener gestureListener) {
        super();
        
        this.gestureListener = gestureListener;
    }
    
    @Override
    public final void run() {
        if (AppSettings.isTutorialRunning()) {
            final Intent intent = new Intent("finishTutorial");
            this.gestureListener.flingView.context.sendBroadcast(intent);
        }
    }
}
