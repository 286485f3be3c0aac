/*
 * Click listener that offers the invite message to messaging apps with no recipient set, through a
 * chooser titled with share_via.
 */
package com.norveza;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class SmsShareListener implements View.OnClickListener {
    private final InviteFriendsActivity activity;
    private final String message;

    SmsShareListener(InviteFriendsActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // "sms_body" is the extra that messaging apps read for the prefilled text.
        intent.putExtra("sms_body", message);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }
}
