/*
 * Each click calls increaseFontSize on the owning activity's reading view, making its text larger.
 */
package com.norveza;

import android.view.View;

final class ReaderSettingsClickListener implements View.OnClickListener
{
    private ReadingModeActivity activity;

    ReaderSettingsClickListener(ReadingModeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.readingView.increaseFontSize();
    }
}
