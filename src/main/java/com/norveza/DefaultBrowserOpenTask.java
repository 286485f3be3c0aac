package com.norveza;

import android.content.Context;
import android.widget.TextView;

import com.norveza.util.Analytics;
import com.norveza.util.AppSettings;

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
        // With no stored default browser package the user picks a browser; otherwise the page
        // opens there, the active tab closes and any remaining heads collapse.
        if (this.owner.preferences.getString("default_browser_package", null) == null) {
            Analytics.showBrowserChooser((Context)this.owner.owner.view.context, this.url, (TextView)null, this.owner.owner.view.controller);
        }
        else {
            Analytics.openInBrowser(this.owner.owner.view.context, android.support.v4.os.a_2.i(), this.url);
            this.owner.owner.view.controller.closeActiveTab(true, true);
            if (AppSettings.getHeadCount() > 0) {
                this.owner.owner.view.controller.collapse();
            }
         }
    }
}
