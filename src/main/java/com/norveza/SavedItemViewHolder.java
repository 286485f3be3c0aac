/*
 * Holds a saved-item row's child views, filled once by SavedItemsAdapter and kept in the row's tag
 * for reuse.
 */
package com.norveza;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class SavedItemViewHolder {
    public TextView title;
    public ImageView icon;
    public View notOffline;
    public TextView detail;
    public ImageView unsave;
    public View share;
}
