package com.norveza;

/**
 * Applies the spring's current value as the head's scale, the same on X and Y.
 */
final class LinkHeadScaleSpringListener extends com.facebook.rebound.g
{
    private LinkHead head;

    LinkHeadScaleSpringListener(LinkHead linkHead)
    {
        super();
        this.head = linkHead;
    }

    @Override
    public final void a(com.facebook.rebound.h spring)
    {
        try
        {
            float scale = (float) spring.b();
            head.setScaleX(scale);
            head.setScaleY(scale);
        }
        catch(Exception ex)
        {

        }
    }
}
