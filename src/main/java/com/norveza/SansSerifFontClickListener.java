/*
 * Each click switches the web view's reader font family to sans-serif; webView must be non-null.
 */
package com.norveza;

import android.view.View;

final class SansSerifFontClickListener implements View.OnClickListener {
	private ContentView contentView;

	SansSerifFontClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.webView.setReaderFontFamily(FontFamily.SANS_SERIF);
	}
}
