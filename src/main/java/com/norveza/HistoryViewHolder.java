/*
 * Caches a history row's views so recycled rows skip findViewById.
 */
package com.norveza;

import android.widget.ImageView;
import android.widget.TextView;

final class HistoryViewHolder {
	public ImageView iconView;
    public TextView titleView;
    public TextView urlView;
}
