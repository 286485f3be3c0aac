/*
 * Copy-link option of the long-press link dialog: puts the URL on the system clipboard, confirms
 * with a toast, then closes the dialog it was given.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

final class CopyLinkClickListener2 implements View.OnClickListener
{
    private LinkLongClickHandler parent;
    private String text;
    private AlertDialog dialog;

    CopyLinkClickListener2(LinkLongClickHandler parent, String text, AlertDialog dialog)
    {
        this.parent = parent;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        @SuppressWarnings("deprecation")
        int sdk = android.os.Build.VERSION.SDK_INT;
        // Below API 11 only the older text-only clipboard class exists, while later releases take
        // a ClipData, so the branch picks whichever API the running device offers.
        if(sdk < android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    parent.context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        else
        {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                    parent.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // "Copied Text" is only the clip's label; the content that gets pasted is the URL held
            // in text.
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        Toast.makeText(parent.context, parent.context.getResources().getString(R.string.link_copied), Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
