/*
 * Snackbar action that dismisses the popup as clicked, then opens each pending URL from
 * AppSettings through the service's controller in iteration order; an empty list only dismisses.
 */
package com.norveza;

import android.util.Log;
import android.view.View;

import com.norveza.analytics.AppSettings;

final class ListLoadClickListener implements View.OnClickListener {
    private NorvezaService service;
    private SnackbarBuilder popup;
    
    ListLoadClickListener(final NorvezaService service, final SnackbarBuilder popup) {
        super();
        
        this.service = service;
        this.popup = popup;
    }
    
    @Override
    public final void onClick(final View view) {
        // An exception from any URL ends the loop and is logged, so URLs after it are not opened.
        try {
            
            this.popup.dismissAsClicked();

            for (String url: AppSettings.getPendingUrls()) {
                this.service.controller.openUrl(url);
            }
        }
        catch (final Exception err) {
            Log.e("fs", err.getMessage(), err);
        }
    }
}
