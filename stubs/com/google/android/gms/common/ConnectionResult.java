/*
 * Stand-in for Google Play services' ConnectionResult (the real library is not served on Maven
 * Central). Only the members the app calls.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int API_UNAVAILABLE = 16;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The stand-in has no screens of its own, so it never offers a resolution. */
    public PendingIntent getResolution() {
        return null;
    }
}
