/*
 * Posted task that hides the reading activity's dummyView; if that field is null when the task
 * runs, the exception is caught and nothing happens.
 */
package com.norveza;

import android.view.View;

final class HideReaderControlsRunnable implements Runnable
{
    private ReadingModeActivity activity;

    HideReaderControlsRunnable(ReadingModeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        try
        {
            activity.dummyView.setVisibility(View.GONE);
        }
        catch(NullPointerException ex)
        {
            //ignore
        }
    }
}
