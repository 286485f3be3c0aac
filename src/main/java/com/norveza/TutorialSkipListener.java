/*
 * Takes the same exit path as cancelling the dialog, through the activity's exitWithoutPermission.
 */
package com.norveza;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;

/**
 * Dialog click listener that leaves the tutorial without the permission.
 */
final class TutorialSkipListener implements DialogInterface.OnClickListener {
	private TutorialActivity activity;
	
	TutorialSkipListener(final TutorialActivity activity) {
		this.activity = activity;
	}
	
    /**
     * TargetApi only silences lint API-level checks. It does not stop this method from running on
     * older versions.
     */
    @TargetApi(Build.VERSION_CODES.M)
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.activity.exitWithoutPermission();
	}
}
