package com.norveza;

import com.norveza.analytics.Analytics;

final class OpenUrlTask implements Runnable {
    private WebJavascriptBridge owner;
    private String url;
    
    OpenUrlTask(final WebJavascriptBridge owner, final String url) {
        super();
        
        this.owner = owner;
        this.url = url;
    }
    
    @Override
    public final void run() {
        // Runs from a post by the script bridge and shares the selected text.
        Analytics.shareText(this.owner.view.context, null, this.url, this.owner.view.controller);
    }
}
