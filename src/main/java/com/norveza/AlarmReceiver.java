package com.norveza;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.norveza.analytics.Analytics;
import com.norveza.analytics.DeviceInfo;

public class AlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // Check for the proper action
    if (!"com.norveza.receiver.HOW_TO_NORVEZA".equals(intent.getAction())) return;

    SharedPreferences preferences = context.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE);
    int linksOpened = preferences.getInt("total_links_opened", 0);
    // Show it only while fewer than 4 links have been opened
    if (linksOpened >= 4) return;
    // Notify for the first demo target that qualifies.
    String[] demoApps = DeviceInfo.demoApps;
    // Reads exactly 11 entries, so demoApps must hold at least that many.
    for (int i = 0; i < 11; i++) {
      String demo = demoApps[i];
      if (Analytics.isAppInstalled(context, demo)) {
        Intent serviceIntent = new Intent(context, NorvezaDemoService.class);
        serviceIntent.putExtra("from", "notification");
        serviceIntent.putExtra("to", demo);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notif_icon)
                .setColor(context.getResources().getColor(R.color.blue))
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentTitle(context.getResources().getString(R.string.notif_how_to_norveza))
                .setContentText(context.getResources().getString(R.string.notif_start_demo))
                .setContentIntent(pendingIntent);
        // Gets an instance of the NotificationManager service
        NotificationManager nm =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        nm.notify(11, mBuilder.build());
        // Stopping at the first match posts at most one notification, and its fixed id 11 replaces
        // any earlier one.
        break;
      }
    }
  }
}
