/*
 * Opens a page URL outside the app and is posted from the drop-down click. With no saved default
 * browser package it shows a chooser. Otherwise it opens the URL in that package, closes the
 * current head and hides the controller if tabs remain.
 */
package com.norveza;

import com.norveza.analytics.Analytics;
import com.norveza.analytics.AppSettings;

final class DefaultBrowserOpenTask implements Runnable {
    private DropDownOpenClickListener owner;
    private String url;
    
    DefaultBrowserOpenTask(final DropDownOpenClickListener owner, final String url) {
        super();
        
        this.owner = owner;
        this.url = url;
    }
    
    @Override
    public final void run() {
        if (this.owner.preferences.getString("default_browser_package", null) == null) {
            Analytics.showBrowserChooser(this.owner.owner.view.context, this.url, null, this.owner.owner.view.controller);
        }
        else {
            Analytics.openInBrowser(this.owner.owner.view.context, AppSettings.getDefaultBrowserPackage(), this.url);
            // The tab count is checked only after closeCurrent has run.
            this.owner.owner.view.controller.closeCurrent(true, true);
            if (AppSettings.getTabCount() > 0) {
                this.owner.owner.view.controller.hide();
            }
         }
    }
}
