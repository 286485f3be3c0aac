package com.norveza;

import android.content.DialogInterface;
import android.support.v4.os.a_2;

final class RatingDismissListener implements DialogInterface.OnDismissListener {
	RatingDismissListener(RatingPromptTask task)
	{
		super();		
	}
	
    /**
     * Once a_2.h() is above 1, dismissing the dialog passes -1 to a_2.a, which blocks
     * maybeShowRatings from firing again.
     */
    @Override
	public final void onDismiss(DialogInterface dialog) {
    	if(a_2.h() > 1)
    	{
    		a_2.a(-1);
    	}
	}
}
