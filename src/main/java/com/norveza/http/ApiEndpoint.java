/*
 * Supplies the web service's base URL: a system property, else a fixed default.
 */
package com.norveza.http;

/**
 * The web service's base URL, the one setting every REST client uses: the system property
 * "norveza.api.url", by default the local web-service stand-in on this machine.
 */
public final class ApiEndpoint {
    public static final String PROPERTY = "norveza.api.url";
    public static final String DEFAULT_URL = "http://127.0.0.1:8321/api";

    private ApiEndpoint() {}

    /**
     * Reads the property on each call, so a value set later is seen by the next call.
     */
    public static String url() {
        return System.getProperty(PROPERTY, DEFAULT_URL);
    }
}
