/*
 * Each click sets contentView's web view to the light reader theme; webView must be non-null.
 */
package com.norveza;

import android.view.View;

final class LightThemeClickListener implements View.OnClickListener {
	private ContentView contentView;

	LightThemeClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.webView.setReaderTheme(ReaderTheme.LIGHT);
	}
}
