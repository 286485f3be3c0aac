/*
 * Hides the main service's controller as soon as the phone starts ringing; idle and off-hook
 * states fall through the switch with no action.
 */
package com.norveza;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener {
    private NorvezaService service;
    
    CallStateListener(final NorvezaService service) {
        super();
        
        this.service = service;
    }
    
    @Override
    public final void onCallStateChanged(final int state, final String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                this.service.controller.hide();
                break;
        }
    }

}
