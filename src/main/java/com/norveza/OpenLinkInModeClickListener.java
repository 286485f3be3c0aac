/*
 * On click, sets the web view's mode to what AppSettings.getModeForUrl returns for the URL, then
 * loads it. Without a web view it skips both steps, but the dialog is dismissed either way.
 */
package com.norveza;

import android.app.AlertDialog;
import android.view.View;

import com.norveza.analytics.AppSettings;

final class OpenLinkInModeClickListener implements View.OnClickListener {
	private ContentView contentView;
	private String url;
	private AlertDialog dialog;
	
	OpenLinkInModeClickListener(ContentView cv, String url, AlertDialog dialog) {
		contentView = cv;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (contentView.webView != null) {
			contentView.webView.setMode(AppSettings.getModeForUrl(url));
			contentView.webView.loadUrl(url);
		}
		dialog.dismiss();
	}
}
