/*
 * On click, sets the reading view's font family to SERIF, whose string form is "serif".
 */
package com.norveza;

import android.view.View;

final class SerifFontClickListener2 implements View.OnClickListener
{
    private ReadingModeActivity activity;

    SerifFontClickListener2(ReadingModeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.readingView.setReaderFontFamily(FontFamily.SERIF);
    }
}
