/*
 * Routes URL broadcasts to the main service's controller. A newTab extra adds a web link head for
 * the url extra and asks for focus when requiresFocus is present. A longClick extra shows link
 * options for the url and its src image URL.
 */
package com.norveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UrlIntentReceiver extends BroadcastReceiver {
    private NorvezaService service;
    
    UrlIntentReceiver(final NorvezaService service) {
        super();
        
        this.service = service;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String url = intent.getStringExtra("url");
        
        // Only the presence of the extras is tested: newTab wins when both are set, and an intent
        // with neither does nothing.
        if (intent.hasExtra("newTab")) {
            this.service.controller.addLinkHead(url, intent.hasExtra("requiresFocus"), ViewMode.WEB);
        }
        else if (intent.hasExtra("longClick")) {
            final String imageUrl = intent.getStringExtra("src");
            
            this.service.controller.getContentView().showLinkOptions(url, imageUrl);
        }
    }

}
