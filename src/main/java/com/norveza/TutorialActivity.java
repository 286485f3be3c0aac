/*
 * Runs the tutorial screen. onCreate sets up a fading TextSwitcher and shows step 1; on API 23 and
 * later it asks first for phone-state access, then for drawing over other apps, and finishes if
 * either is refused. showStep drives the visible step, and step 2 also posts two delayed
 * runnables. While the activity exists, AppSettings marks the tutorial as running and a receiver
 * for the "finishTutorial" broadcast is registered; onDestroy undoes both.
 */
package com.norveza;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.norveza.analytics.Analytics;
import com.norveza.analytics.AppSettings;
import com.norveza.analytics.DeviceInfo;

public class TutorialActivity extends FragmentActivity {
	private ViewSwitcher.ViewFactory viewFactory = new TutorialTextViewFactory(this);
	private TextSwitcher textSwitcher;
	
	private BroadcastReceiver finishReceiver = new TutorialFinishReceiver(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_tut);
		
		// Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(finishReceiver, new IntentFilter("finishTutorial"));
		
		AppSettings.setTutorialRunning(true);

		textSwitcher = (TextSwitcher)findViewById(R.id.tut_text);
		// The factory must be set before any text, since the switcher builds its two child views
		// from it.
		textSwitcher.setFactory(viewFactory);
		
		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		
		textSwitcher.setInAnimation(in);
		textSwitcher.setOutAnimation(out);
		
		findViewById(R.id.demo_link).setOnClickListener(new TutorialPageListener(this));
		
		// Step 1 uses setCurrentText, so the first text appears without the fade.
		showStep(1);

		// Above 22 means API 23 or later, where runtime permissions and Settings.canDrawOverlays
		// exist.
		if (DeviceInfo.sdkVersion > 22) {
			if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// While the rationale flag is false, the explanation dialog is shown with its
				// three listeners; otherwise the permission is requested directly.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
					Analytics.showMessageDialog(
							this, 
							"Norveza needs READ_PHONE_STATE permission to minimize automatically on receiving calls.", 
							new PhonePermissionListener(this),
							new TutorialSkipListener(this),
							new TutorialCancelListener(this)
					);
				} else {
					ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.READ_PHONE_STATE}, 13);
				}
			} else {
				requestOverlayPermission();
			}
		}
	}
	
	/**
	 * Any other step number does nothing. An exception in any step shows a toast and finishes the
	 * activity.
	 */
	protected final void showStep(final int step) {
		try {
			final View arrow1 = findViewById(R.id.arrow_1);
			final View arrow2 = findViewById(R.id.arrow_2);
			switch (step) {
			case 1:
				arrow1.setVisibility(View.VISIBLE);
				arrow2.setVisibility(View.GONE);
				textSwitcher.setCurrentText(getResources().getString(R.string.tut_1));
				break;
			case 2:
				arrow1.setVisibility(View.GONE);
				arrow2.setVisibility(View.VISIBLE);
				textSwitcher.setText(getResources().getString(R.string.tut_2));
				// Runs after 4000 ms, so the DemoLinkLauncher below, posted with 500 ms, fires
				// first.
				textSwitcher.postDelayed(new TutorialAdvancer(this), 4000);

				textSwitcher.postDelayed(new DemoLinkLauncher(this), 500);
				break;
			case 3:
				arrow1.setVisibility(View.GONE);
				arrow2.setVisibility(View.VISIBLE);
				textSwitcher.setText(getResources().getString(R.string.tut_3));
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Toast.makeText(this, "Oops...something went wrong.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		AppSettings.setTutorialRunning(false);
		
		unregisterReceiver(finishReceiver);
		
		super.onDestroy();
	}

	/**
	 * Only called on API 23 or later. If overlays are already allowed, nothing happens; otherwise
	 * it opens this package's overlay settings with request code 11, which onActivityResult
	 * rechecks.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestOverlayPermission() {
		if (!Settings.canDrawOverlays(this)) {
			Toast.makeText(this, "To use Norveza, please enable the 'Draw over other apps' permission for Norveza.", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
			startActivityForResult(intent, 11);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {

		case 13: {
			// An empty result array, as for an interrupted request, counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				requestOverlayPermission();
			} else {
				exitWithoutPermission();
			}
			return;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	final void exitWithoutPermission() {
		Toast.makeText(this, "Sorry, you cannot use Norveza without this permission. Go to Settings -> Apps -> Norveza to grant the required permissions.", Toast.LENGTH_SHORT).show();
		finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		// resultCode is ignored and the permission state itself is rechecked. super still runs for
		// every request code.
		case 11: {
			if (!Settings.canDrawOverlays(this)) {
				exitWithoutPermission();
			}
		}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
