package com.norveza;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/** A base activity that defers common functionality across app activities to this parent class. */
public class BaseActivity extends ActionBarActivity
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  /* Sign-in state: 0 idle, 1 signing in, 2 resolving a connection error */
  int signInStage;

  private GoogleApiClient apiClient;
  private PendingIntent resolutionIntent;
  private int errorCode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The client is built but not connected here. startSignIn and a resolution result connect it.
    apiClient = createApiClient();
  }

  @Override
  public void onConnected(Bundle connectionHint) {
    if (apiClient.isConnected()) {
      Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
      // Only a connection started by startSignIn saves the profile and adds the account. Any
      // connection resets the stage to 0.
      if (signInStage == 1 && currentPerson != null) {
        String name = currentPerson.getDisplayName();
        String profileImageUrl = currentPerson.getImage().getUrl();
        // Rewrites only the first size parameter. For example, "sz=50" becomes "sz=200".
        profileImageUrl = profileImageUrl.replaceFirst("sz=\\d+", "sz=200");
        String email = Plus.AccountApi.getAccountName(apiClient);
        SharedPreferences prefs = getSharedPreferences("NorvezaPrefsFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_name", name);
        editor.putString("user_profile_pic", profileImageUrl);
        editor.putString("user_email", email);
        editor.apply();

        Intent intent = new Intent(this, AuthenticatorActivity.class);
        intent.putExtra("ACCOUNT_NAME", email);
        intent.putExtra("ACCOUNT_TYPE", "com.norveza");
        intent.putExtra("IS_ADDING_ACCOUNT", true);
        // Set when Android's "Add account" started this activity; AuthenticatorActivity answers it.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
            (Parcelable) getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        // Request code 1 returns to onActivityResult, which calls onSignedIn on success.
        startActivityForResult(intent, 1);
      }
      signInStage = 0;
    } else {
      // error
      Toast.makeText(this, getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onConnectionSuspended(int cause) {
    Log.d("ba", "connection suspended");
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    // An unavailable API is only logged, and no resolution is tried.
    if (connectionResult.getErrorCode() == ConnectionResult.API_UNAVAILABLE) {
      Log.d("ba", "API Unavailable.");
    } else if (signInStage != 2) {
      /* The user has already clicked 'sign-in' so we attempt to resolve all
       * errors until the user is signed in, or they cancel. */
      resolutionIntent = connectionResult.getResolution();
      errorCode = connectionResult.getErrorCode();
      // Errors that arrive before sign-in is requested are stored but not acted on.
      if (signInStage == 1) {
        if (resolutionIntent != null) {
          try {
            // Stage 2 blocks further resolutions until the result arrives with request code 0.
            signInStage = 2;
            startIntentSenderForResult(resolutionIntent.getIntentSender(), 0, null, 0, 0, 0);
          } catch (IntentSender.SendIntentException e) {
            // If the resolution cannot be launched, go back to stage 1 and retry the connection.
            signInStage = 1;
            apiClient.connect();
          }
        } else {
          /* Not resolvable... so show an error message */
          Dialog errDialog;
          if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            // Show the default Google Play dialog which prompts for the user
            // to update the app.
            errDialog =
                GooglePlayServicesUtil.getErrorDialog(errorCode, this, 0,
                    new BaseActivityCancelListener(this));
          } else {
            // No default Google Play Dialog is available
            errDialog =
                new AlertDialog.Builder(this).setMessage("Error in play services")
                    .setPositiveButton("Close", new BaseActivityOkListener(this)).create();
          }
          errDialog.show();
        }
      }
    }
  }

  private GoogleApiClient createApiClient() {
    return new GoogleApiClient.Builder(this)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Plus.API, Plus.PlusOptions.builder().build())
        .addScope(Plus.SCOPE_PLUS_LOGIN)
        .addScope(Plus.SCOPE_PLUS_PROFILE)
        .addScope(new Scope("https://www.googleapis.com/auth/userinfo.email"))
        .build();
  }

  /* Starts the Google+ sign-in with a fresh API client. */
  public final void startSignIn() {
    // An earlier client that is still connected is let go before it is replaced.
    if (apiClient != null && apiClient.isConnected()) {
      apiClient.disconnect();
    }
    apiClient = createApiClient();
    // The stage must be 1 before connect so that onConnected treats the result as a sign-in.
    signInStage = 1;
    apiClient.connect();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 0:
        if (resultCode == RESULT_OK) {
          // If we have a successful result, we will want to be able to resolve
          // any further errors, so turn on resolution with our flag.
          signInStage = 1;
        } else {
          // The error could not be resolved, so sign-in is abandoned.
          signInStage = 0;
        }
        // Avoids a second connect while one is already in progress.
        if (!apiClient.isConnecting()) {
          apiClient.connect();
        }
        break;
      case 1:
        if (resultCode == RESULT_OK) {
          onSignedIn();
        }
        break;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Disconnects on stop. startSignIn or a resolution result connects again.
    if (apiClient != null && apiClient.isConnected()) {
      apiClient.disconnect();
    }
  }

  public final GoogleApiClient getApiClient() {
    return apiClient;
  }

  /**
   * Override this to act after the account has been added.
   */
  public void onSignedIn() {}
}
