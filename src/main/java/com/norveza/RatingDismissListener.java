package com.norveza;

import android.content.DialogInterface;
import com.norveza.analytics.AppSettings;

final class RatingDismissListener implements DialogInterface.OnDismissListener {
	RatingDismissListener(RatingPromptTask task)
	{
		super();		
	}
	
    /**
     * Once the prompt level is above 1, dismissing the dialog sets it to -1, which blocks
     * maybeShowRatings from firing again.
     */
    @Override
	public final void onDismiss(DialogInterface dialog) {
    	if(AppSettings.getRatingPromptLevel() > 1)
    	{
    		AppSettings.setRatingPromptLevel(-1);
    	}
	}
}
