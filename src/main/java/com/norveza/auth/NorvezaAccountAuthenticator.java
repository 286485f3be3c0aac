/*
 * Plugs the app into Android's AccountManager as an account authenticator. addAccount returns an
 * Intent to MainActivity carrying the account type, the token type and the authenticator response,
 * so the activity can complete the request. getAuthToken does the same when no token is cached,
 * and returns a cached "full_access" token directly. Other token types get an error bundle,
 * hasFeatures answers false, and editProperties, confirmCredentials and updateCredentials return
 * null.
 */
package com.norveza.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norveza.MainActivity;

public final class NorvezaAccountAuthenticator extends AbstractAccountAuthenticator {
    // Authentication Service context
    private Context context;

    public NorvezaAccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                   String authTokenType, String[] requiredFeatures, Bundle options) {
        // Intent to start MainActivity for adding the account
        Intent intent = new Intent(context, MainActivity.class);
        // IS_ADDING_ACCOUNT marks a new-account flow. The Intent built in getAuthToken carries
        // ACCOUNT_NAME instead.
        intent.putExtra("ACCOUNT_TYPE", accountType);
        intent.putExtra("AUTH_TYPE", authTokenType);
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        // The response lets the activity return its result to the AccountManager caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        final Bundle bundle = new Bundle();
        // KEY_INTENT makes AccountManager launch the activity instead of reading a result from
        // this bundle.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                     String authTokenType, Bundle options) {
        final Bundle result;

        // check that the authTokenType is what we expect, or else return an error
        if (!authTokenType.equals("full_access"))
        {
            result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Invalid authTokenType");
            return result;
        }

        // look up the stored auth token
        final AccountManager am = AccountManager.get(context);

        // peekAuthToken reads only the cached token, and both null and empty count as missing.
        String authToken = am.peekAuthToken(account, authTokenType);

        // If there is an authToken, return it
        if (!TextUtils.isEmpty(authToken)) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        }
        else
        {
            // No authToken. User has to interact
            final Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra("ACCOUNT_TYPE", account.type);
            intent.putExtra("AUTH_TYPE", authTokenType);
            intent.putExtra("ACCOUNT_NAME", account.name);

            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }

        return result;
    }

    @Override
    public final String getAuthTokenLabel(String authTokenType) {
        // For example, full_access gives the fixed label, while a type such as read gives read
        // (Label).
        if ("full_access".equals(authTokenType))
            return "Full access to Lumora account";
        else
            return authTokenType + " (Label)";
    }

    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                                    String[] features) {

        final Bundle result = new Bundle();
        // No features are supported, so every query answers false.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                           Account account, Bundle options) {
        return null;
    }

    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                          String authTokenType, Bundle options) {
        return null;
    }
}
