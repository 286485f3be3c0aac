/*
 * On click, switches the owning activity's reading view to the dark grey reader theme through its
 * readingView field.
 */
package com.norveza;

import android.view.View;

final class DarkGreyThemeClickListener2 implements View.OnClickListener
{
    private ReadingModeActivity activity;

    DarkGreyThemeClickListener2(ReadingModeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.readingView.setReaderTheme(ReaderTheme.DARK_GREY);
    }
}
