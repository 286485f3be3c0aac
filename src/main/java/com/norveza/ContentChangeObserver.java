/*
 * Observer delivering change callbacks on the given handler; onChange only runs ContentObserver's
 * default handling and keeps no fragment reference.
 */
package com.norveza;

import android.database.ContentObserver;
import android.os.Handler;

final class ContentChangeObserver extends ContentObserver {
    public ContentChangeObserver(SavedItemsFragment fragment, Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
}
