/*
 * On a long press in the reading view, asks the web view for the link under the finger and routes
 * the answer to a LinkLongClickHandler, which is created once and cached on the view.
 */
package com.norveza;

import android.os.Message;
import android.view.View;

final class ReaderLongClickListener implements View.OnLongClickListener
{
    private ReadingModeView readingView;

    ReaderLongClickListener(ReadingModeView readingView)
    {
        this.readingView = readingView;
    }

    @Override
    public final boolean onLongClick(View v)
    {
        if(readingView.linkLongClickHandler == null)
        {
            readingView.linkLongClickHandler = new LinkLongClickHandler(readingView.context);
        }
        Message msg = readingView.linkLongClickHandler.obtainMessage();
        if(msg != null)
        {
            msg.setTarget(readingView.linkLongClickHandler);
        }
        // The web view fills in the message's url data and dispatches it to the handler; returning
        // false lets the view's own long-press handling continue.
        readingView.requestFocusNodeHref(msg);
        return false;
    }
}
