/*
 * Stops the main service on any broadcast it receives, without reading the intent's action or
 * extras.
 */
package com.norveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NorvezaServiceReceiver extends BroadcastReceiver {
    private NorvezaService service;
    
    NorvezaServiceReceiver(final NorvezaService service) {
        super();
        
        this.service = service;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        this.service.stopNorveza();
    }
}
