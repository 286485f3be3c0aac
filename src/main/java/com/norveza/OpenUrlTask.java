package com.norveza;

import com.norveza.util.Analytics;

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
        // Runs from a post by the script bridge and opens the selected text as a link.
        Analytics.openLink(this.owner.view.context, null, this.url, this.owner.view.controller);
    }
}
