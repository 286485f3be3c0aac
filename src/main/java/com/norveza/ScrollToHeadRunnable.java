/*
 * Posted task that calls animateIn on one head, passing the position captured at construction and
 * a second argument of 10.
 */
package com.norveza;

final class ScrollToHeadRunnable implements Runnable
{
    private LinkHead head;
    private int position;

    ScrollToHeadRunnable(LinkHeadsView view, LinkHead head, int position)
    {
        this.head = head;
        this.position = position;
    }

    @Override
    public final void run()
    {
        head.animateIn(position, 10);
    }
}
