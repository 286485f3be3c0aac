/*
 * On click, hands the URL to contentView.host.openUrl and then dismisses the dialog; the current
 * web view is left as it is.
 */
package com.norveza;

import android.app.AlertDialog;
import android.view.View;

final class OpenLinkInNewTabClickListener implements View.OnClickListener {
	private ContentView contentView;
	private String url;
	private AlertDialog dialog;
	
	OpenLinkInNewTabClickListener(ContentView cv, String url, AlertDialog dialog) {
		contentView = cv;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		contentView.host.openUrl(url);
		dialog.dismiss();
	}
}
