/*
 * Resets the activity's sign-in stage to 0 when the dialog this listener is attached to is
 * cancelled, for example by the back key.
 */
package com.norveza;

import android.content.DialogInterface;

final class BaseActivityCancelListener implements DialogInterface.OnCancelListener
{
    private BaseActivity activity;

    BaseActivityCancelListener(BaseActivity baseActivity)
    {
        this.activity = baseActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        activity.signInStage = 0;
    }
}
