/*
 * Stand-in for Google Play services' Scope (the real library is not served on Maven Central).
 * Only the members the app calls.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
