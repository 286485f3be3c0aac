/*
 * Each click asks contentView.host to switch the current head to ViewMode.WEB.
 */
package com.norveza;

import android.view.View;

final class WebModeClickListener implements View.OnClickListener {
	private ContentView contentView;
	
	WebModeClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		contentView.host.setHeadMode(ViewMode.WEB);
	}
}
