/*
 * Each click sets contentView's web view to the sepia reader theme; webView must be non-null.
 */
package com.norveza;

import android.view.View;

final class SepiaThemeClickListener implements View.OnClickListener {
	private ContentView contentView;

	SepiaThemeClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.webView.setReaderTheme(ReaderTheme.SEPIA);
	}
}
