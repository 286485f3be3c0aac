/*
 * Each click switches the web view's reader font family to serif; webView must be non-null.
 */
package com.norveza;

import android.view.View;

final class SerifFontClickListener implements View.OnClickListener {
	private ContentView contentView;

	SerifFontClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.webView.setReaderFontFamily(FontFamily.SERIF);
	}
}
