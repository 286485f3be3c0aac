/*
 * Starts the tutorial from settings with the "options" extra set, which TutorialFinishReceiver
 * checks to skip launching MainActivity at the end, and records a "Tutorial" event.
 */
package com.norveza;

import android.content.Intent;
import android.view.View;

import com.norveza.analytics.Analytics;

final class TutorialOptionsListener implements View.OnClickListener {
    private SettingsFragment fragment;

    TutorialOptionsListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), TutorialActivity.class);
        intent.putExtra("options", true);
        fragment.startActivity(intent);
        
        Analytics.track("Tutorial")
            .put("from", "home")
            .send();
    }
}
