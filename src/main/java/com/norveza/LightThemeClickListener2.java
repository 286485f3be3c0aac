package com.norveza;

import android.view.View;

final class LightThemeClickListener2 implements View.OnClickListener
{
    private ReadingModeActivity activity;

    LightThemeClickListener2(ReadingModeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        // Switches the reading view to the light theme on each click.
        activity.readingView.setReaderTheme(ReaderTheme.LIGHT);
    }
}
