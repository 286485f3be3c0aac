package com.norveza;

import android.view.View;

import com.norveza.analytics.Analytics;

final class FeedbackListener implements View.OnClickListener {
    private SettingsFragment fragment;

    FeedbackListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Starts feedback through Analytics.sendFeedback, passing null as the second argument.
     */
    @Override
    public final void onClick(View v) {
        Analytics.sendFeedback(fragment.getActivity(), null);
    }
}
