/*
 * Each click sets contentView's web view to the dark grey reader theme; webView must be set.
 */
package com.norveza;

import android.view.View;

final class DarkGreyThemeClickListener implements View.OnClickListener {
	private ContentView contentView;

	DarkGreyThemeClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.webView.setReaderTheme(ReaderTheme.DARK_GREY);
	}
}
