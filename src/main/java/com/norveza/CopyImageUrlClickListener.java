/*
 * On click, copies the stored URL through Analytics.copyToClipboard, shows the image_url_copied
 * toast, then dismisses the dialog it was built with. The context and resources both come from
 * contentView.
 */
package com.norveza;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.norveza.analytics.Analytics;

final class CopyImageUrlClickListener implements View.OnClickListener {
	private ContentView contentView;
	private String url;
	private AlertDialog dialog;
	
	CopyImageUrlClickListener(ContentView cv, String url, AlertDialog dialog) {
		contentView = cv;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		Analytics.copyToClipboard(contentView.context, url);
		Toast.makeText(contentView.context, contentView.getResources().getString(R.string.image_url_copied),Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}
}
