/*
 * Moves a link head with the spring: each update maps the spring value from 0..1 onto the start
 * and target coordinates, applies them as margins, and hides an inactive head once it has nearly
 * arrived.
 */
package com.norveza;

import android.view.View;

final class LinkHeadPositionSpringListener extends com.facebook.rebound.SimpleSpringListener
{
    private LinkHead head;

    LinkHeadPositionSpringListener(LinkHead linkHead)
    {
        super();
        this.head = linkHead;
    }

    @Override
    public final void onSpringUpdate(com.facebook.rebound.Spring spring)
    {
        try
        {
            // With startX 100, targetX 300 and a value of 0.25 this gives 150; overshoot past 1
            // lands beyond the target, and the cast drops any fraction.
            head.marginLeft = (int) com.facebook.rebound.SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, head.startX, head.targetX);
            head.marginTop = (int) com.facebook.rebound.SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, head.startY, head.targetY);
            head.applyMargins();
            if(!head.active && spring.getCurrentValue() > 0.99)
            {
                head.setVisibility(View.GONE);
            }
        }
        catch(Exception ex)
        {

        }
    }
}
