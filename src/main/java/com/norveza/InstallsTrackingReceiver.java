/*
 * Handles the install-referrer broadcast. It first hands the intent to the analytics library's
 * CampaignTrackingReceiver. It then URL-decodes the referrer extra, splits it into key/value pairs
 * and, if norveza_tracking_id is among them, stores that value as referrer_id in the app's private
 * preferences.
 */
package com.norveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class InstallsTrackingReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
    receiver.onReceive(context, intent);
    try {
      // Any exception in this block is swallowed by the catch below and nothing is stored,
      // including one from a null action or a failed decode.
      if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer!= null && !referrer.isEmpty()) {
          referrer = URLDecoder.decode(referrer, "UTF-8");
          Map<String, String> referrerMap = new HashMap<String, String>();
          for(String param : referrer.split("&")) {
            // The limit of 2 keeps any later '=' in the value: "a=b=c" gives key "a" and value
            // "b=c". If a key repeats, the last value wins.
            String[] split = param.split("=", 2);
            // A parameter without '=' gets an empty value.
            referrerMap.put(split[0], split.length > 1 ? split[1] : "");
          }
          if(referrerMap.containsKey("norveza_tracking_id")) {
            SharedPreferences prefs = context.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE);
            String referrerId = referrerMap.get("norveza_tracking_id");
            // commit writes to disk synchronously before the receiver returns.
            prefs.edit().putString("referrer_id", referrerId).commit();
          }
        }
      }
    } catch (Exception e) {
    }
  }

}
