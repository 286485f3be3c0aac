/*
 * Opens the URL from an incoming intent in the main service. A set skip flag drops this one URL.
 * The load-in-current-tab flag reuses the current head's web view, and otherwise the controller
 * opens the URL in web or default mode. A webMode intent may also carry a bubbleTop that positions
 * the bubble before opening, and failures while opening become a toast and a log entry.
 */
package com.norveza;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.norveza.analytics.AppSettings;

final class UrlIntentTask implements Runnable {
    private NorvezaService service;
    private Intent intent;
    
    UrlIntentTask(final NorvezaService service, final Intent intent) {
        super();
        
        this.service = service;
        this.intent = intent;
    }
    
    @Override
    public final void run() {
        
        // The skip flag is one-shot: it is cleared here and the URL is dropped, so only the next
        // URL after it is set is affected.
        if (AppSettings.shouldSkipNextUrl()) {
            AppSettings.setSkipNextUrl(false);
        }
        else {
            final String url = this.intent.getStringExtra("url");
            // Reusing the current tab needs the flag, a current head and that head's view; if any
            // is missing the URL goes to the controller and the flag stays set.
            if (AppSettings.shouldLoadInCurrentTab() && this.service.controller.getCurrentHead() != null && this.service.controller.getCurrentHead().getNorvezaView() != null) {
                
                final NorvezaView webView = this.service.controller.getCurrentHead().getNorvezaView();
                // webMode forces web rendering; otherwise AppSettings picks the mode for this URL.
                if (this.intent.hasExtra("webMode")) {
                    webView.setMode(ViewMode.WEB);
                }
                else {
                    webView.setMode(AppSettings.getModeForUrl(url));
                }
                
                webView.loadUrl(url);
                // Cleared after the load, so only one URL goes into the current tab.
                AppSettings.setLoadInCurrentTab(false);
            }
            else {
                try {
                    if (this.intent.hasExtra("webMode")) {
                        
                        if (this.intent.hasExtra("bubbleTop")) {
                            // Accepted only strictly between 10 and the screen height minus 100,
                            // e.g. 11..1819 on a 1920-tall screen; other values leave the stored
                            // bubble position as it was.
                            final int bubbleTop = this.intent.getIntExtra("bubbleTop", -1);
                            
                            final DisplayMetrics metrics = this.service.getResources().getDisplayMetrics();
                            final int maxY = metrics.heightPixels - 100;
                            
                            if (bubbleTop > 10 && bubbleTop < maxY) {
                                final int dimension = this.service.getResources().getDimensionPixelSize(R.dimen.close_bubble_size);
                                // The bubble sits three quarters of its size in from the right
                                // edge and a quarter of it above bubbleTop: width 1080, size 120
                                // and bubbleTop 500 give x=990 and y=470.
                                AppSettings.setBubbleX((int)(metrics.widthPixels - 0.75 * dimension));
                                AppSettings.setBubbleY((int)(bubbleTop - 0.25 * dimension));
                            }
                        }
                        
                        this.service.controller.openWebUrl(url);
                    }
                    else {
                        this.service.controller.openUrl(url);
                    }
                }
                catch (final Exception err) {
                    // Any exception from this branch, including the bubble position step, becomes
                    // a short failure toast and a debug log.
                    Toast.makeText(
                        this.service.getApplicationContext(),
                        this.service.getResources().getString(R.string.link_open_failed),
                        Toast.LENGTH_SHORT
                    ).show();
                    
                    Log.d("fs", err.getMessage(), err);
                }
            }
        }
    }
}
