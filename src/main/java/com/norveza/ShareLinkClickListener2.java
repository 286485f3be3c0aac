/*
 * Share option of the long-press link dialog: it wraps the URL in a plain-text send intent, shows
 * the system chooser, then closes the dialog and records a "Link Shared" event marked as coming
 * from the reader.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norveza.analytics.Analytics;

final class ShareLinkClickListener2 implements View.OnClickListener
{
    private LinkLongClickHandler parent;
    private String text;
    private AlertDialog dialog;

    ShareLinkClickListener2(LinkLongClickHandler parent, String text, AlertDialog dialog)
    {
        this.parent = parent;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            Intent chooserIntent = Intent.createChooser(shareIntent, parent.context.getResources().getString(R.string.share_via));
            // The handler's context need not be an activity, and starting an activity from a
            // context that is not an activity requires a new task.
            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            parent.context.startActivity(chooserIntent);
            // The dismissal and the analytics event sit inside the try, so if starting the chooser
            // throws, the dialog stays open and only the error toast and log appear.
            dialog.dismiss();
            Analytics.track("Link Shared").put("from", "reader").send();
        }
        catch(Exception ex)
        {
            Toast.makeText(parent.context, parent.context.getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            Log.d("rma", ex.getMessage(), ex);
        }
    }
}
