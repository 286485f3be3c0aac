/*
 * Confirms a clear-history dialog by wiping the stored history through the database handler, then
 * refreshes the fragment's list and shows a short toast.
 */
package com.norveza;

import android.content.DialogInterface;
import android.widget.Toast;

import com.norveza.data.DatabaseHandler;

final class ClearHistoryDialogListener implements DialogInterface.OnClickListener
{
    private HistoryFragment historyFragment;

    ClearHistoryDialogListener(HistoryFragment historyFragment)
    {
        this.historyFragment = historyFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton)
    {
        DatabaseHandler.getInstance(historyFragment.getActivity()).clearHistory();
        // The reload comes after the clear so the list reads the emptied table; reloading first
        // would redraw the old rows.
        historyFragment.loadHistory();
        Toast.makeText(historyFragment.getActivity().getApplicationContext(), historyFragment.getResources().getString(R.string.history_cleared), Toast.LENGTH_SHORT).show();
    }
}
