package com.norveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norveza.analytics.AppSettings;

final class ConditionalServiceReceiver extends BroadcastReceiver {
    private NorvezaService service;
    
    ConditionalServiceReceiver(final NorvezaService service) {
        super();
        
        this.service = service;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Collapses only when the panel is shown; a collapsed bubble is left as it is.
        if (!AppSettings.isBubbleMode()) {
            this.service.controller.hide();
        }
    }

}
