package com.norveza;

import com.norveza.analytics.Analytics;

final class OpenUrlTask implements Runnable {
    private WebJavascriptBridge owner;
    private String text;
    
    OpenUrlTask(final WebJavascriptBridge owner, final String text) {
        super();
        
        this.owner = owner;
        this.text = text;
    }
    
    @Override
    public final void run() {
        // Runs from a post by the script bridge and shares the selected text.
        Analytics.shareText(this.owner.view.context, null, this.text, this.owner.view.controller);
    }
}
