/*
 * Each click calls contentView.shareCurrentPage; the clicked view is not passed along.
 */
package com.norveza;

import android.view.View;

final class ShowMenuClickListener implements View.OnClickListener {
	private ContentView contentView;

	ShowMenuClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.shareCurrentPage();
	}
}
