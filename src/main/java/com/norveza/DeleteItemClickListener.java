/*
 * Delete option of a history row's long-press dialog: removes the row from the database by its id,
 * closes the dialog, and reloads the history list.
 */
package com.norveza;

import android.app.AlertDialog;
import android.view.View;

import com.norveza.data.DatabaseHandler;
import com.norveza.data.ListRow;

final class DeleteItemClickListener implements View.OnClickListener
{
    private HistoryItemLongClickListener parent;
    private ListRow item;
    private AlertDialog dialog;

    DeleteItemClickListener(HistoryItemLongClickListener parent, ListRow item, AlertDialog dialog)
    {
        this.parent = parent;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        DatabaseHandler.getInstance(parent.historyFragment.getActivity()).deleteHistory(item.getId());
        dialog.dismiss();
        // The reload runs after the delete, so the refreshed list no longer contains the removed
        // row.
        parent.historyFragment.loadHistory();
    }
}
