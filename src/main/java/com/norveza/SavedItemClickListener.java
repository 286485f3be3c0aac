/*
 * Opens a saved item tapped in the list: articles with a stored web archive go to
 * ReadingModeActivity, other items go to OpenLinkActivity with the URL as intent data. The short
 * constructor takes the list and adapter from the fragment, so those fields must be set before it
 * runs.
 */
package com.norveza;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norveza.data.SavedItem;

final class SavedItemClickListener implements AdapterView.OnItemClickListener {
    private Fragment fragment;
    private ListView listView;
    private SavedItemsAdapter adapter;

    SavedItemClickListener(SavedItemsFragment fragment) {
        this(fragment, fragment.listView, fragment.adapter);
    }

    SavedItemClickListener(Fragment fragment, ListView listView, SavedItemsAdapter adapter) {
        this.fragment = fragment;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
        // Click positions count header views, so they are shifted to adapter indexes; with one
        // header, a tap at 3 reads item 2, and a tap on the header gives -1, which the range check
        // skips.
        int position = pos - listView.getHeaderViewsCount();
        if (position >= 0 && position < adapter.getCount()) {
            SavedItem item = adapter.getItem(position);
            String url = item.getUrl();
            // These two URLs mark the intro and cloud-sync cards, which have nothing to open.
            if (url.equals("intro_card") || url.equals("cloud_sync")) {
                return;
            }
            Intent intent;
            if (item.isArticle() && item.getWebArchivePath() != null) {
                intent = new Intent(fragment.getActivity().getApplicationContext(),
                    ReadingModeActivity.class);
                intent.putExtra("webArchivePath", item.getWebArchivePath());
                intent.putExtra("originalUrl", item.getUrl());
                intent.putExtra("originalTitle", item.getTitle());
            }
            else {
                intent = new Intent(fragment.getActivity().getApplicationContext(),
                    OpenLinkActivity.class);
                intent.putExtra("norveza", true);
                intent.setData(Uri.parse(item.getUrl()));
            }
            fragment.startActivity(intent);
        }
    }
}
