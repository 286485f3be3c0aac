/*
 * Fetches a Google OAuth token, off the UI thread, for the account named in the activity's intent,
 * and passes it to the Norveza web service. doInBackground calls fetchToken first. A null token
 * means the failure was already logged and toasted, so nothing is sent. Otherwise the token is
 * wrapped in Credentials and handed to getAuthToken on a Retrofit service whose errors go to an
 * AuthErrorHandler bound to the same activity.
 */
package com.norveza;

import android.accounts.Account;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.norveza.http.ApiEndpoint;
import com.norveza.http.NorvezaWebService;
import com.norveza.http.models.Credentials;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.io.IOException;

import retrofit.RestAdapter;

final class AuthTokenTask extends AsyncTask<Void, Void, Void> {
	private AuthenticatorActivity activity;
	
	AuthTokenTask(AuthenticatorActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		final String token = fetchToken();
		if (token == null) {
	        // error has already been handled in fetchToken()
	        return null;
	    }
		final Credentials c = new Credentials(token);
		final RestAdapter restAdapter = new RestAdapter.Builder()
		  .setEndpoint(ApiEndpoint.url())
		  .setErrorHandler(new AuthErrorHandler(activity))
		  .build();
		
		final NorvezaWebService service = restAdapter.create(NorvezaWebService.class);
		service.getAuthToken(c, activity);
		return null;
	}
	
	private String fetchToken() {
		// The account name comes from the ACCOUNT_NAME intent extra, and com.google is the Google
		// account type.
		final String name = activity.getIntent().getStringExtra("ACCOUNT_NAME");
		final Account account = new Account(name, "com.google");
	    try {
	        // getToken blocks on network I/O, which is why it runs here in doInBackground.
	        return GoogleAuthUtil.getToken(activity.getApplicationContext(), account, "oauth2:https://www.googleapis.com/auth/plus.login email");
	    } catch (IOException e) {
	        Log.e("ma", "Error retrieving google auth token.", e);
	        showErrorToast();
	    } catch (GoogleAuthException e) {
	        Log.e("ma", "Error retrieving google auth token.", e);
	        showErrorToast();
	    }
		return null;
	}
	
	// toasts must be shown from the UI thread, not from doInBackground
	private void showErrorToast() {
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Toast.makeText(activity, activity.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			}
		});
	}

}
