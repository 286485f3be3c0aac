/*
 * Ends the tutorial on broadcast. A tutorial opened from settings carries the "options" extra and
 * just finishes back; otherwise MainActivity is started first so the user lands on the main
 * screen.
 */
package com.norveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TutorialFinishReceiver extends BroadcastReceiver {
    private TutorialActivity activity;

    TutorialFinishReceiver(TutorialActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // hasExtra checks only presence, so any value of "options" counts.
        if (!activity.getIntent().hasExtra("options")) {
            Intent mainIntent = new Intent(activity.getApplicationContext(), MainActivity.class);
            activity.startActivity(mainIntent);
        }
        activity.finish();
    }
}
