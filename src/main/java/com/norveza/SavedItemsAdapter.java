/*
 * Binds saved items to list rows of three view types picked from each item's URL: the intro card,
 * the cloud-sync card and ordinary saved pages. Page rows reuse a SavedItemViewHolder, load
 * thumbnails through Picasso and get fresh share and bookmark listeners on every bind. The adapter
 * also keeps a sparse set of selected positions that BookmarkToggleListener flips.
 */
package com.norveza;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.analytics.Analytics;
import com.norveza.data.SavedItem;
import com.squareup.picasso.Picasso;

public final class SavedItemsAdapter extends ArrayAdapter<SavedItem> {
    final Activity activity;

    private final Picasso picasso;

    /**
     * Holds only true entries; an absent position reads as false.
     */
    private SparseBooleanArray selections;

    public SavedItemsAdapter(Activity activity) {
        super(activity, R.layout.saved_list_item);
        this.activity = activity;
        picasso = Picasso.with(activity);
        selections = new SparseBooleanArray();
    }

    /**
     * Populate new items in the list.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View vi = view;

        SavedItem item = getItem(position);
        int type = getItemViewType(position);

        // A recycled view is only offered for the same type, because getViewTypeCount reports
        // three types, so a type 1 view always carries its holder tag.
        if (vi == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (type == 1) {
                vi = inflater.inflate(R.layout.saved_list_item, null);

                SavedItemViewHolder viewHolder = new SavedItemViewHolder();

                viewHolder.title = (TextView)vi.findViewById(R.id.title);
                viewHolder.icon = (ImageView)vi.findViewById(R.id.icon);
                viewHolder.notOffline = vi.findViewById(R.id.not_offline);
                viewHolder.detail = (TextView)vi.findViewById(R.id.detail);
                viewHolder.unsave = (ImageView)vi.findViewById(R.id.unsave);
                viewHolder.share = vi.findViewById(R.id.share);

                vi.setTag(viewHolder);
            }
            else if (type == 0) {
                vi = inflater.inflate(R.layout.intro_card, null);
            }
            else {
                // Any type other than 0 and 1, which here means 2, gets a CloudSyncCard built in
                // code.
                vi = new CloudSyncCard(activity);
            }
        }

        if (type == 1) {
            SavedItemViewHolder tag = (SavedItemViewHolder)vi.getTag();

            String title = item.getTitle();
            // Untitled items show their URL instead, for both null and empty titles.
            if (title == null || title.isEmpty()) {
                tag.title.setText(item.getUrl());
            }
            else {
                tag.title.setText(title);
            }

            if (!item.isSavedOffline()) {
                tag.notOffline.setVisibility(View.VISIBLE);
            }
            else {
                tag.notOffline.setVisibility(View.GONE);
            }

            // The detail reads as the host name, a separator and the creation time as a relative
            // time through the time_ago string.
            String detail = item.getHostName() + " | " +
                activity.getResources().getString(
                    R.string.time_ago, Analytics.formatTimeAgo(item.getCreatedAt()));
            tag.detail.setText(detail);

            String thumbnailUrl = item.getThumbnailUrl();
            if (thumbnailUrl != null && !thumbnailUrl.isEmpty()) {
                // Thumbnails are scaled to 320 by 320 then cropped to fill; tagging by activity
                // groups the requests so Picasso can pause or cancel them together.
                picasso
                    .load(item.getThumbnailUrl())
                    .resize(320, 320)
                    .centerCrop()
                    .tag(activity)
                    .into(tag.icon);
                tag.icon.setVisibility(View.VISIBLE);
            }
            else {
                tag.icon.setVisibility(View.GONE);
            }

            // Listeners are replaced on each bind so a recycled row acts on the item and position
            // it now shows.
            tag.share.setOnClickListener(new OpenSavedItemListener(this, item));

            if (item.isArchived()) {
                tag.unsave.setImageResource(R.drawable.bookmark);
            }
            else {
                tag.unsave.setImageResource(R.drawable.saved);
            }

            tag.unsave.setOnClickListener(new BookmarkToggleListener(this, item, tag, position));
        }
        else if (type == 0) {
            TextView title = (TextView)vi.findViewById(R.id.title);
            TextView detail = (TextView)vi.findViewById(R.id.detail);
            ImageView image = (ImageView)vi.findViewById(R.id.image);
            View learnMore = vi.findViewById(R.id.learn_more);

            title.setText(activity.getResources().getString(R.string.save_articles));
            detail.setText(activity.getResources().getString(R.string.save_articles_detail));
            image.setImageResource(R.drawable.saved_items);
            learnMore.setVisibility(View.GONE);
        }

        return vi;
    }

    @Override
    public final int getItemViewType(final int position) {
        // Types follow the URL: "intro_card" gives 0, "cloud_sync" gives 2, any other URL gives 1,
        // so every item needs a non-null URL.
        final SavedItem item = getItem(position);
        final String url = item.getUrl();
        if (url.equals("intro_card")) {
            return 0;
        }
        else if (url.equals("cloud_sync")) {
            return 2;
        }
        return 1;
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the values getItemViewType returns, 0 to 2, for views to be recycled by type.
        return 3;
    }

    public final void toggleSelection(int pos) {
        // Flips the position: a first call for 4 stores true and a second deletes the entry, so
        // the array never holds false values.
        boolean selected = !selections.get(pos);
        if (selected) {
            selections.put(pos, selected);
        }
        else {
            selections.delete(pos);
        }
    }

    public final void clearSelections() {
        // Replaces the array instead of clearing it, so a reference obtained earlier from
        // getSelections keeps the old selections.
        selections = new SparseBooleanArray();
    }

    public final SparseBooleanArray getSelections() {
        return selections;
    }
}
