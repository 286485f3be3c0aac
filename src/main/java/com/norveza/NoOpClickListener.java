package com.norveza;

import android.view.View;

/**
 * Used as a placeholder click listener.
 */
final class NoOpClickListener implements View.OnClickListener {
    /**
     * Class constructor.
     * @param card The CloudSyncCard not used
     */
    NoOpClickListener(final CloudSyncCard card) {
    }

    /**
     * Does nothing; it lets the view take clicks without acting on them.
     */
    @Override
    public final void onClick(final View view) {
    }
}
