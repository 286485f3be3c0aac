/*
 * Handles the checkbox changing: the new value goes to AppSettings, is persisted as
 * "double_tap_save" and is reported in a "Settings Changed" event under "double_tap".
 */
package com.norveza;

import android.content.SharedPreferences;
import com.norveza.analytics.AppSettings;
import android.widget.CompoundButton;

import com.norveza.analytics.Analytics;

final class DoubleTapToggleListener implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences preferences;

    DoubleTapToggleListener(SettingsFragment fragment, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        // setDoubleTapSaveEnabled is called before the preference edit begins.
        AppSettings.setDoubleTapSaveEnabled(enabled);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("double_tap_save", enabled);
        // apply returns before the disk write finishes; the in-memory preferences already hold the
        // new value.
        editor.apply();
        
        Analytics.track("Settings Changed")
            .put("double_tap", Boolean.toString(enabled))
            .send();
    }
}
