/*
 * Snackbar action for the drop-down warning. If the view has a page URL, it posts a task that
 * opens the page in a browser and dismisses the snackbar; with no URL it shows an error toast.
 */
package com.norveza;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

final class DropDownOpenClickListener implements View.OnClickListener {
    /**
     * Package-visible so the posted browser task can reach the view, its context and its
     * controller.
     */
    final WebJavascriptBridge owner;
    /**
     * Holds the saved default browser package that the posted task checks before choosing between
     * a chooser and a direct open.
     */
    final SharedPreferences preferences;
    
    DropDownOpenClickListener(final WebJavascriptBridge owner, final SharedPreferences prefs) {
        super();
        
        this.owner = owner;
        this.preferences = prefs;
    }
    
    @Override
    public final void onClick(final View view) {
        try {
            final String pageUrl = this.owner.view.getPageUrl();
            if (pageUrl != null) {
                // Posting defers the open to the view's message queue, so the dismiss on the next
                // line runs before the browser task does.
                this.owner.view.post(new DefaultBrowserOpenTask(this, pageUrl));
                this.owner.view.dropDownSnackbar.dismiss();
            }
            else {
                Toast.makeText(
                    this.owner.view.context,
                    this.owner.view.context.getResources().getString(R.string.error_msg),
                    Toast.LENGTH_SHORT
                ).show();
            }
        }
        catch (final Exception err) {
            Log.e("chs", err.getMessage(), err);
        }
    }
}
