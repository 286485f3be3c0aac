/*
 * Dialog click listener for the browser chooser. It maps the tapped row to an AppInfo, saves its
 * package and label, and updates the running settings and the optional summary. When a url was
 * passed, it opens the url in that browser and closes the current head.
 */
package com.norveza.analytics;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.norveza.BrowserListAdapter;
import com.norveza.ViewController;
import com.norveza.data.AppInfo;

/**
 * Stores the browser picked in the fallback-browser chooser and opens the pending url in it.
 */
final class BrowserChoiceListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final BrowserListAdapter adapter;
    private final String url;
    private final TextView summary;
    private final ViewController host;

    BrowserChoiceListener(Context context, BrowserListAdapter adapter, String url, TextView summary, ViewController host) {
        this.context = context;
        this.adapter = adapter;
        this.url = url;
        this.summary = summary;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the row index, in the same order in which showBrowserChooser added the apps.
        AppInfo browser = adapter.getItem(which);
        context.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("default_browser_package", browser.getPackageName())
                .putString("default_browser_name", browser.getLabel())
                .apply();
        // Setting the static as well makes the choice take effect now; the preference alone is
        // read only by loadPreferences.
        AppSettings.setDefaultBrowserPackage(browser.getPackageName());
        if (summary != null) {
            summary.setText(browser.getLabel());
        }
        if (url != null) {
            Analytics.openInBrowser(context, browser.getPackageName(), url);
            if (host != null) {
                // After the current head closes, the host is collapsed only if other heads remain.
                host.closeCurrent(true, true);
                if (AppSettings.getTabCount() > 0) {
                    host.hide();
                }
            }
        }
        dialog.dismiss();
    }
}
