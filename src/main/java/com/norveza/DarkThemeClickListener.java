/*
 * Each click sets contentView's web view to the dark reader theme; webView must be non-null.
 */
package com.norveza;

import android.view.View;

final class DarkThemeClickListener implements View.OnClickListener {
	private ContentView contentView;

	DarkThemeClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.webView.setReaderTheme(ReaderTheme.DARK);
	}
}
