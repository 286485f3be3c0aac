package com.norveza;

import android.app.AlertDialog;
import com.norveza.analytics.AppSettings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows the market rating prompt
 */
final class RatingPromptTask implements Runnable {
	final ViewController viewController;
	private int promptLevel;
	
	/**
	 * Class constructor
	 * @param viewController View controller invoking this task
	 * @param promptLevel Level to show the prompt for
	 */
	RatingPromptTask(final ViewController viewController, final int promptLevel) {
		this.viewController = viewController;
		this.promptLevel = promptLevel;
	}
	
	@Override
	public final void run() {
		try {
			// If content is no longer visible, setRatingPromptLevel gets the level - 1, undoing the bump made in
			// maybeShowRatings before the prompt was scheduled.
			if (this.viewController.contentView == null || this.viewController.contentView.getVisibility() != View.VISIBLE) {
				AppSettings.setRatingPromptLevel(AppSettings.getRatingPromptLevel() - 1);
			} else {
				final LayoutInflater inflater = LayoutInflater.from(this.viewController.context);
				final View view = inflater.inflate(R.layout.ratings_popup, null);
				
				final AlertDialog dialog = new AlertDialog.Builder(this.viewController.context)
		        .setView(view)
		        .create();
				
				// The context may not be an activity, so the dialog needs a system alert window
				// type to show at all.
				dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				dialog.setOnDismissListener(new RatingDismissListener(this));
				view.findViewById(R.id.rate).setOnClickListener(new MarketClickListener(this, dialog));
				
				final TextView noThanks = (TextView) view.findViewById(R.id.no_thanks);
				// A prompt level above 1 offers "no thanks". Levels 1 and below offer "maybe
				// later".
				noThanks.setText(this.promptLevel > 1 ?
						this.viewController.context.getResources().getString(R.string.no_thanks) :
					    this.viewController.context.getResources().getString(R.string.may_be_later));
				noThanks.setOnClickListener(new NoThanksClickListener(this, dialog));
				
				dialog.show();
			}
		} catch (final NullPointerException x) {
			Log.e("chs", "error", x);
		}
	}
}
