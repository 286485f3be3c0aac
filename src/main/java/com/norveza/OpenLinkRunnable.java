package com.norveza;

import android.content.Intent;
import android.net.Uri;

/**
 * Runs after the tap delay and opens the row's URL in OpenLinkActivity, with the "norveza" extra set
 * to true.
 */
final class OpenLinkRunnable implements Runnable
{
    private HistoryItemClickListener parent;
    private int position;

    OpenLinkRunnable(HistoryItemClickListener parent, int position)
    {
        this.parent = parent;
        this.position = position;
    }
    @Override
    public final void run()
    {
        Intent intent = new Intent(parent.historyFragment.getActivity().getApplicationContext(), OpenLinkActivity.class);
        // The row is looked up by position when this runs, not when the tap happened.
        intent.setData(Uri.parse(parent.historyFragment.adapter.getItem(position).getPage().getUrl()));
        intent.putExtra("norveza", true);
        parent.historyFragment.startActivity(intent);
    }
}
