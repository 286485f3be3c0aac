/*
 * Share option of a history row's long-press dialog: it passes the row's page to Analytics.share
 * with a null third argument, reports any exception with a toast and a debug log tagged "hf", and
 * closes the dialog whether or not sharing threw.
 */
package com.norveza;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norveza.analytics.Analytics;
import com.norveza.data.ListRow;

final class ShareItemClickListener implements View.OnClickListener
{
    private HistoryItemLongClickListener parent;
    private ListRow item;
    private AlertDialog dialog;

    ShareItemClickListener(HistoryItemLongClickListener parent, ListRow item, AlertDialog alertDialog)
    {
        this.parent = parent;
        this.item = item;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            Analytics.share(parent.historyFragment.getActivity(), item.getPage(), null);
        }
        catch(Exception ex)
        {
            Toast.makeText(parent.historyFragment.getActivity(), parent.historyFragment.getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            Log.d("hf", ex.getMessage(), ex);
        }
        dialog.dismiss();
    }
}
