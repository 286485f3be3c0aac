/*
 * Request body for the token exchange, holding only the account token.
 */
package com.norveza.http.models;

/**
 * The Google account token sent to the web service to get an API token.
 */
public class Credentials {
    private String accessToken;

    public Credentials(String accessToken) {
        this.accessToken = accessToken;
    }
}
