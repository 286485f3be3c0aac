/*
 * On click, forces the web view into ViewMode.WEB and loads the URL there. When webView is null
 * both steps are skipped, but the dialog is still dismissed.
 */
package com.norveza;

import android.app.AlertDialog;
import android.view.View;

final class OpenLinkInWebClickListener implements View.OnClickListener {
	private ContentView contentView;
	private String url;
	private AlertDialog dialog;
	
	OpenLinkInWebClickListener(ContentView cv, String url, AlertDialog dialog) {
		contentView = cv;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if (contentView.webView != null) {
			contentView.webView.setMode(ViewMode.WEB);
			contentView.webView.loadUrl(url);
		}
		dialog.dismiss();
	}
}
