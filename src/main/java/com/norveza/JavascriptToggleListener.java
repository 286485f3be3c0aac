/*
 * On each checked change, passes the new JavaScript setting to AppSettings, persists it as
 * "javascript_enabled" and sends a "Settings Changed" event with it under "enable_js".
 */
package com.norveza;

import android.content.SharedPreferences;
import com.norveza.analytics.AppSettings;
import android.widget.CompoundButton;

import com.norveza.analytics.Analytics;

final class JavascriptToggleListener implements CompoundButton.OnCheckedChangeListener {
    private SharedPreferences preferences;

    JavascriptToggleListener(SettingsFragment fragment, SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
        SharedPreferences.Editor editor = preferences.edit();
        // setJavascriptEnabled is called with the new value before the preference is written.
        AppSettings.setJavascriptEnabled(enabled);
        editor.putBoolean("javascript_enabled", enabled);
        editor.apply();
        
        // The event value is the boolean as text, "true" or "false".
        Analytics.track("Settings Changed")
            .put("enable_js", Boolean.toString(enabled))
            .send();
    }
}
