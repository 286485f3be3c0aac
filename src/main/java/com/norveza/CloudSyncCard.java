/*
 * Builds an intro card for cloud sync from the shared intro_card layout, filling its title, detail
 * and image and turning its button slot into a wide, light sign-in button. checkAccountsPermission
 * reports whether GET_ACCOUNTS may be used; when it may not, it starts one of two prompts and
 * returns false.
 */
package com.norveza;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.analytics.Analytics;
import com.norveza.analytics.DeviceInfo;
import com.google.android.gms.common.SignInButton;

public class CloudSyncCard extends FrameLayout {

	final Activity activity;
	
	public CloudSyncCard(Activity a) {
		super(a);
		activity = a;
		inflate(activity, R.layout.intro_card, this);
		
		((TextView) findViewById(R.id.title)).setText(
				activity.getResources().getString(R.string.cloud_sync));
		
		((TextView) findViewById(R.id.detail)).setText(
				activity.getResources().getString(R.string.cloud_sync_detail));
		
		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.cloud_sync);
		
		// The shared layout's learn-more link is hidden because this card offers sign-in instead.
		findViewById(R.id.learn_more).setVisibility(View.GONE);
		
		SignInButton button = (SignInButton) findViewById(R.id.sign_in_button);
		
		button.setOnClickListener(new CloudSyncClickListener(this));
		button.setVisibility(View.VISIBLE);
		button.setColorScheme(SignInButton.COLOR_LIGHT);
		button.setSize(SignInButton.SIZE_WIDE);
		
		// Listeners on the card itself handle taps and long presses that miss the sign-in button.
		setOnClickListener(new NoOpClickListener(this));
		setOnLongClickListener(new ConsumeLongClickListener(this));
	}

	/**
	 * Returns true if the accounts permission is available, otherwise asks the
	 * user for it and returns false
	 */
	boolean checkAccountsPermission() {
		boolean granted = false;
		// Runtime permissions exist only above API 22, so older devices and an already granted
		// permission both reach granted = true.
		if (DeviceInfo.sdkVersion > 22
				&& ContextCompat.checkSelfPermission(activity, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
			// When no rationale is due, a message dialog is shown with AccountPermissionListener
			// as its callback; otherwise the system request is issued directly, and 12 is the code
			// the activity's permission result callback receives.
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.GET_ACCOUNTS")) {
				Analytics.showMessageDialog(activity,
						"Please grant Contacts permission to allow access to your primary email.",
						new AccountPermissionListener(this), null, null);
			} else {
				ActivityCompat.requestPermissions(activity, new String[] { "android.permission.GET_ACCOUNTS" }, 12);
			}
		} else {
			granted = true;
		}
		return granted;
	}

}
