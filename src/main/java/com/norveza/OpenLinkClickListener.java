/*
 * Open option of the long-press link dialog built by LinkLongClickHandler, whose label there reads
 * as opening in the bubble.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the long-pressed URL in OpenLinkActivity with the "norveza" extra, then closes the options
 * dialog.
 */
final class OpenLinkClickListener implements View.OnClickListener
{
    private LinkLongClickHandler parent;
    private String url;
    private AlertDialog dialog;

    OpenLinkClickListener(LinkLongClickHandler parent, String url, AlertDialog dialog)
    {
        this.parent = parent;
        this.url = url;
        this.dialog = dialog;
    }


    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(parent.context, OpenLinkActivity.class);
        // Uri.parse does not validate the string, so a malformed URL still produces a Uri and is
        // passed to OpenLinkActivity as is.
        intent.setData(Uri.parse(url));
        intent.putExtra("norveza", true);
        parent.context.startActivity(intent);
        // The dialog is dismissed only after startActivity returns, so if starting the activity
        // throws, the dialog stays open.
        dialog.dismiss();
    }
}
