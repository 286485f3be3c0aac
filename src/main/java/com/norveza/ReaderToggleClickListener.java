/*
 * Each click calls decreaseFontSize on the owning activity's reading view, making its text
 * smaller.
 */
package com.norveza;

import android.view.View;

final class ReaderToggleClickListener implements View.OnClickListener
{
    private ReadingModeActivity activity;

    ReaderToggleClickListener(ReadingModeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.readingView.decreaseFontSize();
    }
}
