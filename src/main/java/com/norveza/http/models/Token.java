/*
 * Reply of the token exchange; only parsing fills key, which has no setter.
 */
package com.norveza.http.models;

/**
 * The API token the web service issues for a Google account token.
 */
public class Token {
    private String key;

    public String getKey() {
        return key;
    }
}
