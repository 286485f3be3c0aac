package com.norveza;

import android.content.SharedPreferences;
import android.support.v4.os.a_2;
import android.widget.CompoundButton;

import com.norveza.analytics.Analytics;

/**
 * Saves the javascript_enabled preference when its switch changes and reports the new value as
 * enable_js.
 */
final class JavascriptToggleListener implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences preferences;

    JavascriptToggleListener(SettingsFragment fragment, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        // a_2.a is called with the new value before the preference is written.
        a_2.a(enabled);
        editor.putBoolean("javascript_enabled", enabled);
        editor.apply();
        
        Analytics.track("Settings Changed")
            .put("enable_js", Boolean.toString(enabled))
            .send();
    }
}
