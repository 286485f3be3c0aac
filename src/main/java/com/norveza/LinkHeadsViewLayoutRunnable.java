package com.norveza;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.norveza.analytics.AppSettings;

/**
 * Only while the heads are collapsed to the bubble, resizes the heads window to wrap its content.
 */
final class LinkHeadsViewLayoutRunnable implements Runnable
{
    private LinkHeadsView view;

    LinkHeadsViewLayoutRunnable(LinkHeadsView view)
    {
        this.view = view;
    }

    @Override
    public final void run()
    {
        if(AppSettings.isBubbleMode())
        {
            // The params are cast to window-manager params because updateViewLayout expects them;
            // another type would throw ClassCastException.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.norvezaHandler.updateOverlayLayout(view, layoutParams);
        }
    }
}
