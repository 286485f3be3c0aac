/*
 * Stand-in for Google Play services' GoogleAuthUtil (the real library is not served on Maven
 * Central). It hands out an account token for a Google account that is on the device; the
 * app's web-service stand-in (stubs/com/norveza/server/NorvezaStandInServer) accepts exactly
 * this form, "<TOKEN_PREFIX><account e-mail>", and keeps that account's data under the e-mail.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    public static final String TOKEN_PREFIX = "standin-google-token:";

    private GoogleAuthUtil() {}

    /**
     * The scope is ignored and no server is asked: the token is the prefix plus the account name,
     * where the real call fetches an OAuth token from Google.
     */
    public static String getToken(Context context, Account account, String scope)
            throws IOException, GoogleAuthException {
        for (Account deviceAccount : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (deviceAccount.equals(account)) {
                return TOKEN_PREFIX + account.name;
            }
        }
        // As Google answers for an account that is not on the device.
        throw new GoogleAuthException("BadUsername");
    }
}
