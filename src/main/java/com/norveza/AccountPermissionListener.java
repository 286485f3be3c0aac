package com.norveza;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

/**
 * Click listener for when the 
 * user hits accept for the
 * add accounts permission alert.
 */
final class AccountPermissionListener implements DialogInterface.OnClickListener {
	private CloudSyncCard card;
	
	/**
	 * Class constructor
	 * @param card The CloudSyncCard that this listener is attached to
	 */
	AccountPermissionListener(final CloudSyncCard card) {
		this.card = card;
	}
	
	/**
	 * Asks for GET_ACCOUNTS. The card's activity receives request code 12 in its permission result
	 * callback, so that code must match there.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		ActivityCompat.requestPermissions(this.card.activity, new String[] { Manifest.permission.GET_ACCOUNTS }, 12);
	}
}
