/*
 * Closes the permissions activity on click by calling finish; this listener makes no permission
 * request itself.
 */
package com.norveza;

import android.view.View;

final class RequestPermissionsClickListener implements View.OnClickListener
{
    private RequestPermissionsActivity activity;

    RequestPermissionsClickListener(RequestPermissionsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.finish();
    }
}
