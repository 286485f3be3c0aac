/*
 * Shows the user's referral link and a row of share buttons. onCreate sets the layout and enables
 * up navigation in the action bar. It then builds the link from the stored referral_code and
 * displays it. Finally it calls setupShareButtons, which gives each sharing channel its own
 * listener.
 */
package com.norveza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.norveza.analytics.DeviceInfo;
import com.norveza.util.Sharing;

public class InviteFriendsActivity extends ActionBarActivity {

    private void setupShareButtons() {
        // The message is built once, and the same text is handed to every channel except the
        // app-share listener, which takes only the activity.
        String message = Sharing.getShareMessage(this);
        findViewById(R.id.share_email).setOnClickListener(new EmailShareListener(this, message));
        findViewById(R.id.share_sms).setOnClickListener(new SmsShareListener(this, message));
        findViewById(R.id.share_tw).setOnClickListener(new TwitterShareListener(this, message));
        findViewById(R.id.share_fb).setOnClickListener(new FacebookShareListener(this, message));
        findViewById(R.id.share_wa).setOnClickListener(new WhatsAppShareListener(this, message));
        findViewById(R.id.share_app).setOnClickListener(new AppShareListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Setting the elevation to zero removes the action bar's shadow; the call is made only on
        // SDK 21 or later.
        if(DeviceInfo.sdkVersion >= 21) {
            getSupportActionBar().setElevation(0f);
        }
        SharedPreferences prefs = getSharedPreferences("NorvezaPrefsFile", MODE_PRIVATE);
        // If no referral_code has been saved, the empty default leaves the link ending right after
        // the fixed prefix.
        String link = "http://invites.example/i/" + prefs.getString("referral_code", "");
        ((TextView)findViewById(R.id.referral_link)).setText(link);
        setupShareButtons();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
