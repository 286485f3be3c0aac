/*
 * Posted task that sets the heads view's horizontal scroll to scrollOffset, unless that is -1;
 * otherwise it uses bubble alignment times the content view's width, so alignment 1 and width 300
 * give 300.
 */
package com.norveza;

import com.norveza.analytics.AppSettings;

final class ScrollToPositionRunnable implements Runnable
{
    private LinkHeadsView view;

    ScrollToPositionRunnable(LinkHeadsView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        if(view.scrollOffset != -1)
        {
            view.setScrollX(view.scrollOffset);
        }
        else
        {
            view.setScrollX(AppSettings.getBubbleAlignment() * view.norvezaHandler.getContentView().getWidth());
        }
    }
}
