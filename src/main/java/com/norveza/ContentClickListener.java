/*
 * Forwards each click to contentView.toggleBookmark, passing along the view that was clicked.
 */
package com.norveza;

import android.view.View;

final class ContentClickListener implements View.OnClickListener {
	private ContentView contentView;

	ContentClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.toggleBookmark(v);
	}
}
