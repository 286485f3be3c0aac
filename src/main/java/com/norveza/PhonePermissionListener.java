package com.norveza;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

/**
 * Click listener for when the 
 * user hits accept for the
 * phone state permission alert.
 */
final class PhonePermissionListener implements DialogInterface.OnClickListener {
	private TutorialActivity activity;
	
	PhonePermissionListener(final TutorialActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Any button wired to this listener asks for READ_PHONE_STATE. The activity's permission
	 * result callback receives request code 13, so that code must match there.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		ActivityCompat.requestPermissions(this.activity, new String[] { Manifest.permission.READ_PHONE_STATE }, 13);
	}
}
