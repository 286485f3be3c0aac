/*
 * Builds a plain-text send intent restricted to one package and starts it, showing a short toast
 * instead when no activity in that package accepts it.
 */
package com.norveza;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Sends the invite message as plain text to one app. The invite screen's per-app share buttons
 * extend it.
 */
class PackageShareListener implements View.OnClickListener {
    private final Activity activity;
    private final String message;
    private final String packageName;

    PackageShareListener(Activity activity, String message, String packageName) {
        this.activity = activity;
        this.message = message;
        this.packageName = packageName;
    }

    /**
     * onClick is final, so subclasses only choose the package through the constructor.
     */
    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // Without setPackage the system would offer every app that accepts plain text.
        intent.setPackage(packageName);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "App not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
