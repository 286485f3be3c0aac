/*
 * Consumes every long click by returning true and does nothing else.
 */
package com.norveza;

import android.view.View;

final class NoOpHowToLongClickListener implements View.OnLongClickListener
{
    NoOpHowToLongClickListener(HowToCard card) {}

    @Override
    public final boolean onLongClick(View view)
    {
        return true;
    }
}
