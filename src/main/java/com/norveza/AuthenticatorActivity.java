/*
 * Requests an auth token as soon as it is created and, as the Retrofit callback, turns the answer
 * into an account-manager result. On success it adds the account and stores the token when the
 * starting intent asks for that, then returns name, type and token. On failure it shows the error
 * message and closes.
 */
package com.norveza;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.norveza.http.models.Token;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AuthenticatorActivity extends AccountAuthenticatorActivity implements Callback {

  private AccountManager accountManager;

  @Override
  public void success(Object result, Response response) {
    Token responseToken = (Token) result;
    // A null token returns without finish or a result, so the activity stays open.
    if (responseToken == null) return;
    final String name = getIntent().getStringExtra("ACCOUNT_NAME");
    final String type = getIntent().getStringExtra("ACCOUNT_TYPE");
    // The account is created only when the starting intent set IS_ADDING_ACCOUNT. Otherwise only
    // the result below is returned.
    if (getIntent().getBooleanExtra("IS_ADDING_ACCOUNT", false)) {
      Account account = new Account(name, type);
      accountManager.addAccountExplicitly(account, null, null);
      // The token is stored under the auth-token type "full_access".
      accountManager.setAuthToken(account, "full_access", responseToken.getKey());
    }
    // Fill response
    final Intent intent = new Intent();
    intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
    intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, type);
    intent.putExtra(AccountManager.KEY_AUTHTOKEN, responseToken.getKey());
    // Passing the extras here answers the account-manager request that started this activity,
    // alongside the ordinary activity result.
    setAccountAuthenticatorResult(intent.getExtras());
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // accountManager is set before the task starts because success reads it.
    accountManager = AccountManager.get(getBaseContext());
    new AuthTokenTask(this).execute();
  }

  @Override
  public void failure(RetrofitError error) {
    Throwable cause = error.getCause();
    String message = cause != null ? cause.getMessage() : error.getMessage();
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    finish();
  }
}
