/*
 * A bound service that hands the account framework a new NorvezaAccountAuthenticator's binder on
 * each bind.
 */
package com.norveza.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NorvezaAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new NorvezaAccountAuthenticator(this).getIBinder();
    }
}
