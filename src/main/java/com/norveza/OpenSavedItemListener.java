/*
 * Builds a PageInfo from the saved item and passes it, with the adapter's activity and a null
 * third argument, to Analytics.share.
 */
package com.norveza;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norveza.analytics.Analytics;
import com.norveza.data.PageInfo;
import com.norveza.data.SavedItem;

/**
 * Click handler for a saved row's share view. It shares the item's URL and title.
 */
final class OpenSavedItemListener implements View.OnClickListener {
    private SavedItemsAdapter adapter;
    private SavedItem item;

    OpenSavedItemListener(SavedItemsAdapter adapter, SavedItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        try {
            PageInfo pageInfo = new PageInfo(item.getUrl(), item.getTitle());
            Analytics.share(adapter.activity, pageInfo, null);
        } catch (Exception e) {
            Toast.makeText(adapter.activity,
                adapter.activity.getResources().getString(R.string.error_msg),
                Toast.LENGTH_SHORT).show();
            Log.d("sia", e.getMessage(), e);
        }
    }
}
