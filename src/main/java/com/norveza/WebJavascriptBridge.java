/*
 * Exposes two methods to page JavaScript in a NorvezaView. One warns through a snackbar when the
 * page's drop-down is used and offers to open the page in the default browser. The other acts on
 * selected text by copying or sharing it.
 */
package com.norveza;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.norveza.analytics.Analytics;

final class WebJavascriptBridge {
    final NorvezaView view;
    
    WebJavascriptBridge(final NorvezaView view) {
        super();

        this.view = view;
    }

    @JavascriptInterface
    public final void onDropDownClicked() {
        // Preferences are read on every call; a saved browser name selects the warning that names
        // it, and without one the secondary text is used.
        final SharedPreferences prefs = this.view.context.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE);
        final String defaultAppName = prefs.getString("default_browser_name", null);
        
        final String message = (defaultAppName != null) ?
            this.view.context.getResources().getString(R.string.dropdown_warning, defaultAppName) :
            this.view.context.getResources().getString(R.string.dropdown_warning_secondary)
        ;
        
        // Page script calls this on the bridge's thread; the snackbar is built and shown on the
        // view's UI thread.
        this.view.post(new Runnable() {
            public void run() {
                // The snackbar is built once per view and reused, so its title and listener keep
                // the text and preferences from the first call even if the saved browser changes
                // later.
                if (view.dropDownSnackbar == null) {
                    view.dropDownSnackbar = new SnackbarBuilder(view.context);
                    
                    view.dropDownSnackbar.setTitle(message).setActionText(R.string.open)
                        .setActionListener(new DropDownOpenClickListener(WebJavascriptBridge.this, prefs))
                    ;
                }
                
                // Calls made while it is still showing are ignored instead of restarting the 4000
                // display.
                if (!view.dropDownSnackbar.isShowing()) {
                    view.dropDownSnackbar.show(4000);
                }
            }
        });
    }
    
    @JavascriptInterface
    public final void textSelected(final String text, final int actionCode) {
        switch(actionCode) {
            // 11 copies and toasts, 12 posts the text to the view to share it; other codes
            // are ignored.
            case 11:
                Analytics.copyToClipboard(this.view.context, text);
                Toast.makeText(
                    this.view.context,
                    this.view.context.getString(R.string.text_copied),
                    Toast.LENGTH_SHORT
                ).show();
                break;
            case 12:
                // Sharing is posted, so the share call runs on the view's thread instead of the
                // script bridge's.
                this.view.post(new OpenUrlTask(this, text));
                break;
        }
    }
}
