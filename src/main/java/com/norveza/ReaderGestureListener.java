/*
 * Gesture callbacks for the reading screen that call ReadingModeActivity's hide and show helpers
 * for the system bars, using the IMMERSIVE_STICKY flag on the decor view to choose between them.
 * Taps toggle the bars, scrolls with positive distanceY can show them, and long presses hide them.
 */
package com.norveza;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener
{
    private ReadingModeActivity activity;
    private View view;

    public ReaderGestureListener(ReadingModeActivity activity, View decorView)
    {
        super();
        this.activity = activity;
        this.view = decorView;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e)
    {
        // A tap toggles the bars: shown ones are hidden, hidden ones shown.
        if((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0)
        {
            ReadingModeActivity.hideSystemUi(activity, view);
        }
        else
        {
            ReadingModeActivity.showSystemUi(activity, view);
        }
        // Every tap also hides the reader controls, whichever branch ran above.
        ReadingModeActivity.setControlsVisible(activity, false);
        return super.onSingleTapUp(e);
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        boolean hidden = (view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;
        // distanceY is the previous y minus the current y, so it is positive when the finger moves
        // up; the bars are shown only if the sticky flag is clear and no context menu is open.
        if(distanceY > 0 && !hidden && !activity.contextMenuOpen)
        {
            ReadingModeActivity.showSystemUi(activity, view);
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public final void onLongPress(MotionEvent e)
    {
        // This uses the activity's current decor view rather than the one stored at construction.
        ReadingModeActivity.hideSystemUi(activity, activity.getWindow().getDecorView());
    }
}
