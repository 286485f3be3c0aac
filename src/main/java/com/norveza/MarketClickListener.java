/*
 * Click handler for the rating dialog's rate button that opens this app's market page and, on
 * success, closes the prompt for good.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import com.norveza.analytics.AppSettings;
import android.view.View;
import android.widget.Toast;

final class MarketClickListener implements View.OnClickListener {
	
	private AlertDialog dialog;
	private RatingPromptTask prompt;
	
	MarketClickListener(final RatingPromptTask prompt, final AlertDialog dialog) {
		this.prompt = prompt;
		this.dialog = dialog;
	}
		
	@Override
	public final void onClick(final View view) {
		final Uri uri = Uri.parse("market://details?id=" + this.prompt.viewController.context.getPackageName());
		final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// NEW_TASK lets startActivity run from a context that is not an Activity.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try {
			this.prompt.viewController.context.startActivity(goToMarket);
			this.prompt.viewController.hide();
			dialog.dismiss();
			// A level of -1 makes maybeShowRatings skip all later prompts. These steps run only if
			// startActivity did not throw.
			AppSettings.setRatingPromptLevel(-1);
		} catch (final ActivityNotFoundException x) {
			// When no app handles market links, only this toast shows, and the dialog and prompt
			// level stay as they were.
			Toast.makeText(this.prompt.viewController.context, this.prompt.viewController.context.getResources().getString(R.string.market_launch_failed), Toast.LENGTH_SHORT).show();
		}
	}
}
