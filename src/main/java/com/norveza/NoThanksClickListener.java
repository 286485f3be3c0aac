/*
 * Click handler for the rating dialog's dismiss text that closes the dialog.
 */
package com.norveza;

import android.app.AlertDialog;
import com.norveza.analytics.AppSettings;
import android.view.View;

final class NoThanksClickListener implements View.OnClickListener {	
	private AlertDialog dialog;

	NoThanksClickListener(final RatingPromptTask prompt, final AlertDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final View txtDismiss) {
		// From level 2 up, prompting ends at -1. Level 1 is kept, so more than 20 opens can prompt
		// once more.
		if(AppSettings.getRatingPromptLevel() > 1)
		{
			AppSettings.setRatingPromptLevel(-1);
		}
		this.dialog.dismiss();
	}
}
