/*
 * Tap handler for the history list: it turns the tapped list position into an adapter index and,
 * for rows that are not intro cards or section labels, opens the row's page 200 ms later through
 * OpenLinkRunnable.
 */
package com.norveza;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.norveza.data.ListRow;
import com.norveza.data.RowType;

final class HistoryItemClickListener implements AdapterView.OnItemClickListener
{
    final HistoryFragment historyFragment;

    HistoryItemClickListener(HistoryFragment historyFragment)
    {
        this.historyFragment = historyFragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        //workaround for headers
        position -= historyFragment.listView.getHeaderViewsCount();
        // After the header count is subtracted, one header turns list position 1 into index 0 and
        // the header itself into -1, which this check rejects along with positions past the
        // adapter's end.
        if(position >= 0 && position < historyFragment.adapter.getCount())
        {
            ListRow item = historyFragment.adapter.getItem(position);
            if(item.getType() != RowType.INTRO_CARD && item.getType() != RowType.SECTION_LABEL)
            {
                //open the link after a short delay
                Handler handler = new Handler();
                // The new Handler binds to the calling thread's looper, which is the UI thread for
                // item clicks; the runnable gets the adjusted index and reads the adapter again
                // when it runs.
                handler.postDelayed(new OpenLinkRunnable(this, position), 200);
            }
        }
    }
}
