/*
 * Logs the user out when clicked, but only with a network connection; offline it shows an error
 * toast and changes nothing. Online it disconnects the Play services client if connected, clears
 * the logged-in flag in the app's private preferences, removes the app's accounts and hides the
 * account view.
 */
package com.norveza;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.norveza.analytics.Analytics;
import com.google.android.gms.plus.Plus;

/**
 * Signs the user out of the Google API client, the stored login flag and every account of type
 * com.norveza.
 */
final class LogoutListener implements View.OnClickListener {
    private SettingsFragment fragment;
    private View accountView;

    LogoutListener(SettingsFragment fragment, View accountView) {
        this.fragment = fragment;
        this.accountView = accountView;
    }

    @Override
    public final void onClick(View v) {
        if (Analytics.isOnline(fragment.getActivity())) {
            // The fragment must be hosted by a BaseActivity or the cast throws; the default
            // account is cleared and the client disconnected only while it is connected, since
            // Google API client calls need a connection.
            if (((BaseActivity)fragment.getActivity()).getApiClient().isConnected()) {
                Plus.AccountApi.clearDefaultAccount(
                    ((BaseActivity)fragment.getActivity()).getApiClient());
                ((BaseActivity)fragment.getActivity()).getApiClient().disconnect();
            }

            Context ctx = fragment.getActivity();
            ctx
                .getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("user_logged_in", false)
                .apply();

            AccountManager manager = AccountManager.get(ctx);
            Account[] accounts = manager.getAccountsByType("com.norveza");
            for (Account account: accounts) {
                // removeAccountExplicitly exists from API 22; older devices use removeAccount,
                // which runs asynchronously, so accounts may still be present right after this
                // loop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    manager.removeAccountExplicitly(account);
                }
                else {
                    manager.removeAccount(account, null, null);
                }
            }

            accountView.setVisibility(View.GONE);
        }
        else {
            Toast.makeText(fragment.getActivity(),
                fragment.getString(R.string.internet_connection_error),
                Toast.LENGTH_SHORT).show();
        }
    }
}
