package com.norveza;

import android.view.View;
import android.widget.TextView;

import com.norveza.analytics.Analytics;

final class ShareLinkListener implements View.OnClickListener {
    private SettingsFragment fragment;
    private TextView textView;

    ShareLinkListener(SettingsFragment fragment, TextView textView) {
        this.fragment = fragment;
        this.textView = textView;
    }

    @Override
    public final void onClick(View v) {
        // Shares through Analytics.shareLink with this row's text view and null for the other two
        // arguments.
        Analytics.shareLink(
            fragment.getActivity(), null, textView, null);
    }
}
