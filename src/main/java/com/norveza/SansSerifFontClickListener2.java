/*
 * On click, sets the reading view's font family to SANS_SERIF, whose string form is "Clear Sans".
 */
package com.norveza;

import android.view.View;

final class SansSerifFontClickListener2 implements View.OnClickListener
{
    private ReadingModeActivity activity;

    SansSerifFontClickListener2(ReadingModeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.readingView.setReaderFontFamily(FontFamily.SANS_SERIF);
    }
}
