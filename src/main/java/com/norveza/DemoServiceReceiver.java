/*
 * Stops the demo service's demo on any broadcast it receives; the intent's action and extras are
 * not read.
 */
package com.norveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DemoServiceReceiver extends BroadcastReceiver {
    private NorvezaDemoService service;
    
    DemoServiceReceiver(final NorvezaDemoService service) {
        super();
        
        this.service = service;
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        this.service.stopDemo();
    }
}
