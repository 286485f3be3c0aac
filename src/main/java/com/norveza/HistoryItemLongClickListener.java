/*
 * Long-press handler for the history list: for rows other than intro cards and section labels, it
 * inflates an options menu into a light dialog and wires share and delete actions to it. Each
 * action listener receives this listener, through which it reaches the fragment, together with the
 * row and the dialog, which it closes after acting.
 */
package com.norveza;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.norveza.data.ListRow;
import com.norveza.data.RowType;

final class HistoryItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final HistoryFragment historyFragment;

    HistoryItemLongClickListener(HistoryFragment historyFragment)
    {
        this.historyFragment = historyFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        //workaround for headers
        position -= historyFragment.listView.getHeaderViewsCount();
        // This uses the same header adjustment and bounds check as the tap handler, so with one
        // header, list position 3 maps to index 2.
        if(position >= 0 && position < historyFragment.adapter.getCount())
        {
            ListRow item = historyFragment.adapter.getItem(position);
            if(item.getType() != RowType.INTRO_CARD && item.getType() != RowType.SECTION_LABEL)
            {
                LayoutInflater inflater = LayoutInflater.from(historyFragment.getActivity());
                View menu = inflater.inflate(R.layout.saved_item_options, null);
                AlertDialog alertDialog = new AlertDialog.Builder(historyFragment.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setView(menu)
                        .create();
                // The dialog is created before the listeners are attached so each one can be
                // handed the instance it must dismiss; it is shown only after both are wired.
                menu.findViewById(R.id.share_item)
                        .setOnClickListener(new ShareItemClickListener(this, item, alertDialog));
                menu.findViewById(R.id.delete_item)
                        .setOnClickListener(new DeleteItemClickListener(this, item, alertDialog));
                alertDialog.show();
            }
        }

        // True is returned on every path, so the long press is consumed even on headers and label
        // rows, and no ordinary click follows it.
        return true;
    }
}
