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
        // Opens the fallback-browser chooser with this row's text view and no url or bubble.
        Analytics.showBrowserChooser(
            fragment.getActivity(), null, textView, null);
    }
}
