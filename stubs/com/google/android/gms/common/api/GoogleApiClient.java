/*
 * Stand-in for Google Play services' GoogleApiClient (the real library is not served on Maven
 * Central). connect() signs in the device's own Google account (AccountManager type com.google;
 * its name is the e-mail) if it has one, else reports a failed connection (SIGN_IN_REQUIRED, no
 * resolution). Callbacks arrive on the main thread, as with the real client.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private String accountName;

    GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    public void connect() {
        if (connecting || accountName != null) return;
        connecting = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) return;
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
                if (accounts.length > 0) {
                    // The first Google account on the device is signed in with no account picker
                    // or consent screen, unlike the real client.
                    accountName = accounts[0].name;
                    for (ConnectionCallbacks callbacks : connectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
                    for (OnConnectionFailedListener listener : failedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
        accountName = null;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /* For the Plus stand-in: the connected account's e-mail, or null. */
    public String getAccountName() {
        return accountName;
    }

    /* For the Plus stand-in: forgets the signed-in account (clearDefaultAccount). */
    public void clearAccount() {
        accountName = null;
    }

    public Context getContext() {
        return context;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Ignored, as is addScope: the stub grants no particular API or scope, where the real
         * builder registers them for the connection.
         */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
