/*
 * Asks for WRITE_EXTERNAL_STORAGE as soon as it is created, right after broadcasting a
 * "stopService" intent. Whatever the user answers, it opens MainActivity with openHistory set and
 * finishes, showing a toast first if the permission was refused. Request code 13 ties the request
 * to the case that handles it.
 */
package com.norveza;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

public class RequestPermissionsActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_request_permissions);
        findViewById(R.id.main).setOnClickListener(new RequestPermissionsClickListener(this));

        // Sent before the permission dialog appears; whatever handles "stopService" is outside
        // this class.
        sendBroadcast(new Intent("stopService"));
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                13);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 13: {
                 // An empty result array, which Android returns when the request is interrupted,
                 // is treated the same as a refusal.
                 if (grantResults.length == 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Sorry, you cannot download files without this permission. Go to Settings -> Apps -> Norveza to grant the required permissions.", Toast.LENGTH_SHORT).show();
                }

                // Both the granted and refused cases lead here, so the user always goes on to the
                // history view.
                Intent intent = new Intent(this, MainActivity.class);
                intent
                        .putExtra("openHistory", true);

                this.startActivity(intent);
                this.finish();
                return;
            }

            default:
                // Other request codes get the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
