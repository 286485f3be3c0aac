/*
 * On click, passes the URL to contentView.host.openWebUrl and dismisses the dialog, leaving the
 * current web view untouched.
 */
package com.norveza;

import android.app.AlertDialog;
import android.view.View;

final class OpenLinkInReaderClickListener implements View.OnClickListener {
	private ContentView contentView;
	private String url;
	private AlertDialog dialog;
	
	OpenLinkInReaderClickListener(ContentView cv, String url, AlertDialog dialog) {
		contentView = cv;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		contentView.host.openWebUrl(url);
		dialog.dismiss();
	}
}
