/*
 * Forwards each click to contentView.showWebOptions, passing the clicked view.
 */
package com.norveza;

import android.view.View;

final class ShowOptionsClickListener implements View.OnClickListener {
	private ContentView contentView;
	
	ShowOptionsClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.showWebOptions(v);
	}
}
