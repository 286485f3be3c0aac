package com.norveza;

import android.view.View;

import com.norveza.analytics.Analytics;

final class FeedbackListener implements View.OnClickListener {
    private SettingsFragment fragment;

    FeedbackListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shares the app through Analytics.shareApp, with no bubble to collapse.
     */
    @Override
    public final void onClick(View v) {
        Analytics.shareApp(fragment.getActivity(), null);
    }
}
