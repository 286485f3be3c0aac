/*
 * Responds to the checkbox changing state: enabled selects auto-detect mode and disabled selects
 * web mode, then the flag is persisted and a "Settings Changed" event sends it under
 * "quick_read_mode".
 */
package com.norveza;

import android.content.SharedPreferences;
import com.norveza.analytics.AppSettings;
import android.widget.CompoundButton;

import com.norveza.analytics.Analytics;

/**
 * Saves the default_reader preference and sets the matching view mode through setDefaultMode.
 */
final class DefaultReaderToggleListener implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences preferences;

    DefaultReaderToggleListener(SettingsFragment fragment, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only these two modes are ever set here, so turning the box off always falls back to web
        // mode rather than any earlier mode.
        if (enabled) {
            AppSettings.setDefaultMode(ViewMode.AUTO_DETECT);
        }
        else {
            AppSettings.setDefaultMode(ViewMode.WEB);
        }
        editor.putBoolean("default_reader", enabled);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        
        Analytics.track("Settings Changed")
            .put("quick_read_mode", Boolean.toString(enabled))
            .send();
    }
}
