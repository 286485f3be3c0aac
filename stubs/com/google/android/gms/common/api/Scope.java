/*
 * Stand-in for Google Play services' Scope (the real library is not served on Maven Central).
 * Only the members the app calls.
 */
package com.google.android.gms.common.api;

public final class Scope {
    /**
     * Keeps no URI, unlike the real Scope.
     */
    public Scope(String uri) {
    }
}
