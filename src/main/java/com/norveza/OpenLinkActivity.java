/*
 * Handles an incoming link: it ends a running demo, records the very first link in preferences and
 * analytics, then starts the service with the URL and selected extras.
 */
package com.norveza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.norveza.analytics.AppSettings;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Passes the opened link on to NorvezaService and finishes at once without showing UI.
 */
public class OpenLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            SharedPreferences prefs = getSharedPreferences("NorvezaPrefsFile", MODE_PRIVATE);
            if (AppSettings.isDemoRunning()) {
                sendBroadcast(new Intent("finishDemo"));
            }

            // Only the first link is recorded. The counter then stays at 1, and MainActivity reads
            // 0 there as never having opened a link.
            if (prefs.getInt("total_links_opened", 0) == 0) {
                prefs.edit().putInt("total_links_opened", 1).apply();

                Tracker tracker = ((MainApplication) getApplication()).getTracker(TrackerType.APP_TRACKER);
                tracker.setScreenName("First Link");
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }

            // Without data nothing is forwarded, but the activity still finishes.
            if (getIntent().getData() != null) {
                Intent intent = new Intent(getApplicationContext(), NorvezaService.class);
                intent.putExtra("url", getIntent().getDataString());
                // "norveza" and "webMode" are forwarded as true whenever present, whatever their
                // value. bubbleTop becomes -1 if it is not an int.
                if (getIntent().hasExtra("norveza")) {
                    intent.putExtra("norveza", true);
                }
                if (getIntent().hasExtra("webMode")) {
                    intent.putExtra("webMode", true);
                }
                if (getIntent().hasExtra("bubbleTop")) {
                    intent.putExtra("bubbleTop", getIntent().getIntExtra("bubbleTop", -1));
                }
                // The service is started from the application context, so the start does not
                // depend on this activity, which finishes right after.
                getApplicationContext().startService(intent);
            }

            finish();
        } catch (Exception e) {
            // Any exception from these steps, including from super.onCreate, is logged under the
            // tag openlink.
            Log.e("openlink", e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
