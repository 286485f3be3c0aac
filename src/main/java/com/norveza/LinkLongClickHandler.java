/*
 * Receives the message a web view fills in for a long press and, when that message holds a URL,
 * shows a light dialog with the URL and copy, share and open-in-bubble options. The option
 * listeners get this handler, through which they reach context, plus the URL and the dialog so
 * each can close it.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

final class LinkLongClickHandler extends Handler
{
    /**
     * The option listeners read this context for toasts, the clipboard and starting activities.
     */
    final Context context;

    public LinkLongClickHandler(Context context)
    {
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        String url = msg.getData().getString("url");
        // If the message data holds no URL, no dialog is built or shown.
        if(url != null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            View linkOptions = inflater.inflate(R.layout.long_click_options, null);
            AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setView(linkOptions)
                    .create();
            TextView textView = (TextView) linkOptions.findViewById(R.id.url);
            textView.setText(url);
            textView.setVisibility(View.VISIBLE);
            View copy = linkOptions.findViewById(R.id.copy_link);
            copy.setVisibility(View.VISIBLE);
            copy.setOnClickListener(
                    new CopyLinkClickListener2(this, url, alertDialog));
            View share = linkOptions.findViewById(R.id.share_link);
            share.setVisibility(View.VISIBLE);
            share.setOnClickListener(
                    new ShareLinkClickListener2(this, url, alertDialog));
            TextView open = (TextView) linkOptions.findViewById(R.id.open_link);
            // The open row's label is swapped for the open-in-bubble string, while its click
            // starts OpenLinkActivity through OpenLinkClickListener.
            open.setText(context.getResources().getString(R.string.open_in_bubble));
            open.setVisibility(View.VISIBLE);
            open.setOnClickListener(
                    new OpenLinkClickListener(this, url, alertDialog));
            alertDialog.show();
        }
    }
}
