/*
 * Scales a link head evenly on both axes by the spring's current value, so 1 is full size and 0.5
 * is half size; exceptions during an update are swallowed.
 */
package com.norveza;

final class LinkHeadScaleSpringListener extends com.facebook.rebound.SimpleSpringListener
{
    private LinkHead head;

    LinkHeadScaleSpringListener(LinkHead linkHead)
    {
        super();
        this.head = linkHead;
    }

    @Override
    public final void onSpringUpdate(com.facebook.rebound.Spring spring)
    {
        try
        {
            float scale = (float) spring.getCurrentValue();
            head.setScaleX(scale);
            head.setScaleY(scale);
        }
        catch(Exception ex)
        {

        }
    }
}
