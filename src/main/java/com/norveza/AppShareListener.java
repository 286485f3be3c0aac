/*
 * Click listener that shares the app's invite message through the system chooser; it passes no
 * controller, so nothing is hidden afterwards.
 */
package com.norveza;

import android.view.View;

import com.norveza.analytics.Analytics;

final class AppShareListener implements View.OnClickListener {
    private final InviteFriendsActivity activity;

    AppShareListener(InviteFriendsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Analytics.shareApp(activity, null);
    }
}
