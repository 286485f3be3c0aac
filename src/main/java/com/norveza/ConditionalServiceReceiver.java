package com.norveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norveza.util.AppSettings;

final class ConditionalServiceReceiver extends BroadcastReceiver {
    private NorvezaService service;
    
    ConditionalServiceReceiver(final NorvezaService service) {
        super();
        
        this.service = service;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Collapses only when not expanded; the expanded state is left as it is.
        if (!AppSettings.isExpanded()) {
            this.service.controller.collapse();
        }
    }

}
