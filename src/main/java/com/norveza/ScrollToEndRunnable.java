/*
 * Posted task that scrolls the heads view all the way to its right edge when run.
 */
package com.norveza;

final class ScrollToEndRunnable implements Runnable
{
    private LinkHeadsView view;

    ScrollToEndRunnable(LinkHeadsView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.fullScroll(LinkHeadsView.FOCUS_RIGHT);
    }
}
