/*
 * Flips a saved item's archived flag when its bookmark icon is tapped, updating the icon, the item
 * and the adapter's selection set for the row's position.
 */
package com.norveza;

import android.util.Log;
import android.view.View;

import com.norveza.data.SavedItem;

final class BookmarkToggleListener implements View.OnClickListener {
    private SavedItemsAdapter adapter;
    private SavedItem item;
    private SavedItemViewHolder holder;
    private int position;

    BookmarkToggleListener(SavedItemsAdapter adapter, SavedItem item,
            SavedItemViewHolder holder, int position) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        try {
            // The icon is chosen from the state before the flip, so an archived item becomes
            // unarchived and shows saved, matching how SavedItemsAdapter draws each state.
            if (item.isArchived()) {
                holder.unsave.setImageResource(R.drawable.saved);
            }
            else {
                holder.unsave.setImageResource(R.drawable.bookmark);
            }
            item.setArchived(!item.isArchived());
            adapter.toggleSelection(position);
        } catch (Exception e) {
            Log.d("sia", e.getMessage(), e);
        }
    }
}
