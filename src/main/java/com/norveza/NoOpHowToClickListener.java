/*
 * Click listener that ignores every click; the card argument is discarded.
 */
package com.norveza;

import android.view.View;

final class NoOpHowToClickListener implements View.OnClickListener
{
    NoOpHowToClickListener(HowToCard card) {}

    @Override
    public final void onClick(View view){}
}
