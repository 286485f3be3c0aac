/*
 * On click, calls SettingsFragment.makeDefaultBrowser with the fragment and the activity's
 * application context; it holds no state of its own.
 */
package com.norveza;

import android.view.View;

final class ClearCacheListener implements View.OnClickListener {
    private SettingsFragment fragment;

    ClearCacheListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        SettingsFragment.makeDefaultBrowser(fragment, fragment.getActivity().getApplicationContext());
    }
}
