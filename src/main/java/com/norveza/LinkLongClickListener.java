/*
 * On a long press of the web view, asks it for the href of the focused node and delivers the reply
 * to the link handler from AppSettings. Returning false leaves the long click unconsumed.
 */
package com.norveza;

import android.os.Message;
import android.view.View;

import com.norveza.analytics.AppSettings;

final class LinkLongClickListener implements View.OnLongClickListener {
    private NorvezaView view;
    
    LinkLongClickListener(final NorvezaView view) {
        super();
        
        this.view = view;
    }
    
    @Override
    public final boolean onLongClick(final View v) {
        final Message msg = AppSettings.getLinkHandler(this.view.context).obtainMessage();
        if (msg != null) {
            msg.setTarget(AppSettings.getLinkHandler(this.view.context));
        }
        this.view.requestFocusNodeHref(msg);
        return false;
    }
}
