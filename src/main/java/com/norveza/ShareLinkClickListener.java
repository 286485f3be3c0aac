/*
 * Shares a URL as plain text. On click it builds an ACTION_SEND intent, wraps it in a chooser
 * titled share_via and starts it. It then hides the host, dismisses the dialog and records a "Link
 * Shared" event from "options". If any step throws, the later ones are skipped, an error toast
 * shows and the exception is logged.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norveza.analytics.Analytics;

final class ShareLinkClickListener implements View.OnClickListener {
	private ContentView contentView;
	private String url;
	private AlertDialog dialog;
	
	ShareLinkClickListener(ContentView cv, String url, AlertDialog dialog) {
		contentView = cv;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, url);
			Intent chooser = Intent.createChooser(sendIntent, contentView.getResources().getString(R.string.share_via));
			// NEW_TASK is needed because contentView.context may not be an Activity.
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contentView.context.startActivity(chooser);

			contentView.host.hide();
			
			dialog.dismiss();

			Analytics.track("Link Shared")
					.put("from", "options")
					.send();
		} catch (Exception e) {
			Toast.makeText(contentView.context, contentView.getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			Log.d("chs", e.getMessage(), e);
		}
	}
}
