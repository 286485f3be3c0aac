package com.norveza;

import android.content.SharedPreferences;
import android.support.v4.os.a_2;
import android.widget.CompoundButton;

import com.norveza.analytics.Analytics;

/**
 * Saves the double_tap_save preference and reports it as double_tap.
 */
final class DoubleTapToggleListener implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences preferences;

    DoubleTapToggleListener(SettingsFragment fragment, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        // a_2.c is called before the preference edit begins.
        a_2.c(enabled);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("double_tap_save", enabled);
        editor.apply();
        
        Analytics.track("Settings Changed")
            .put("double_tap", Boolean.toString(enabled))
            .send();
    }
}
