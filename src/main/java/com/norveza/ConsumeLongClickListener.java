package com.norveza;

import android.view.View;

/**
 * Consumes long click events to prevent
 * them from being processed by system.
 */
final class ConsumeLongClickListener implements View.OnLongClickListener {
    /**
     * Class constructor.
     * @param card The CloudSyncCard not used
     */
    ConsumeLongClickListener(final CloudSyncCard card) {
    }

    /**
     * Returning true marks the long click as handled, so it goes no further.
     */
    @Override
    public final boolean onLongClick(final View view) {
        return true;
    }
}
