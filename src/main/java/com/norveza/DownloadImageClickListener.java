/*
 * On click, shows a downloading toast, then passes the URL, the web view's user-agent string,
 * "attachment" and null to Analytics.downloadFile, and dismisses the dialog. Any exception skips
 * the remaining steps, which leaves the dialog open, then shows the error_msg toast and logs at
 * debug level.
 */
package com.norveza;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.norveza.analytics.Analytics;

final class DownloadImageClickListener implements View.OnClickListener {
	private ContentView contentView;
	private String url;
	private AlertDialog dialog;
	
	DownloadImageClickListener(ContentView cv, String url, AlertDialog dialog) {
		contentView = cv;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		try {
			Toast.makeText(contentView.context, "Downloading image...", Toast.LENGTH_SHORT).show();
			Analytics.downloadFile(contentView.context, url, contentView.webView.getSettings().getUserAgentString(), "attachment", null);
			dialog.dismiss();
		} catch (Exception e) {
			Toast.makeText(contentView.context, contentView.getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
			Log.d("chs", e.getMessage(), e);
		}
	}
}
