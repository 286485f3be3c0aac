/*
 * Click handler that starts sign-in only when the device is online, the card's activity is a
 * MainActivity and the accounts permission check returns true. When offline it shows a connection
 * error toast instead.
 */
package com.norveza;

import android.view.View;
import android.widget.Toast;

import com.norveza.analytics.Analytics;

/**
 * Starts the sign in procedure.
 */
final class CloudSyncClickListener implements View.OnClickListener {
    private CloudSyncCard card;

    /**
     * Class constructor
     * @param card The CloudSyncCard that this listener is attached to
     */
    CloudSyncClickListener(final CloudSyncCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(final View view) {
        if (Analytics.isOnline(this.card.activity)) {
            // The instanceof test guards the cast below, so any other activity type does nothing
            // here.
            if (this.card.activity instanceof MainActivity &&
                    this.card.checkAccountsPermission()) {
                ((MainActivity) this.card.activity).startSignIn();
            }
        } else {
            Toast.makeText(this.card.activity, this.card.activity.getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
