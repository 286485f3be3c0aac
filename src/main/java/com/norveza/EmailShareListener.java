/*
 * Click listener that offers the invite message to email apps, with the app name as subject and no
 * recipient, through a chooser titled with share_via.
 */
package com.norveza;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class EmailShareListener implements View.OnClickListener {
    private final InviteFriendsActivity activity;
    private final String message;

    EmailShareListener(InviteFriendsActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        // A bare mailto: uri with ACTION_SENDTO limits the choice to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }
}
