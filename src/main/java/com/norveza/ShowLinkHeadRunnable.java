/*
 * Posted task that makes one link head visible and then marks it active, in that order.
 */
package com.norveza;

import android.view.View;

final class ShowLinkHeadRunnable implements Runnable
{
    private LinkHead head;

    ShowLinkHeadRunnable(LinkHeadsView view, LinkHead head)
    {
        this.head = head;
    }

    @Override
    public final void run()
    {
        this.head.setVisibility(View.VISIBLE);
        this.head.setActive(true);
    }
}
