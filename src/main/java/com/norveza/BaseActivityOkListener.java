/*
 * Resets the activity's sign-in stage to 0 when a dialog button wired to this listener is clicked;
 * which button was pressed is not consulted.
 */
package com.norveza;

import android.content.DialogInterface;

final class BaseActivityOkListener implements DialogInterface.OnClickListener
{
    private BaseActivity activity;

    BaseActivityOkListener(BaseActivity baseActivity)
    {
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.signInStage = 0;
    }
}
