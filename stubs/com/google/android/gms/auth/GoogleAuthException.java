/*
 * Stand-in for Google Play services' GoogleAuthException (the real library is not served on Maven
 * Central).
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
