/*
 * Each click runs window.SF.increaseFontSize() in the loaded page, ignoring the result through a
 * null callback.
 */
package com.norveza;

import android.view.View;

final class IncreaseFontSizeClickListener implements View.OnClickListener {
	private ContentView contentView;

	IncreaseFontSizeClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.webView.evaluateJavascript("window.SF.increaseFontSize();", null);
	}
}
