/*
 * Dialog cancel handler that leaves the tutorial through exitWithoutPermission, the same path the
 * skip button takes.
 */
package com.norveza;

import android.content.DialogInterface;

final class TutorialCancelListener implements DialogInterface.OnCancelListener  {
	private TutorialActivity activity;
	
	TutorialCancelListener(final TutorialActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.activity.exitWithoutPermission();
	}
}
