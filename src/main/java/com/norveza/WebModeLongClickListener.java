/*
 * A long press shows the open_web_mode toast and returns true, so the press is consumed and no
 * click follows.
 */
package com.norveza;

import android.view.View;
import android.widget.Toast;

final class WebModeLongClickListener implements View.OnLongClickListener {
	private ContentView contentView;

	WebModeLongClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final boolean onLongClick(View v) {
		Toast.makeText(contentView.context, contentView.context.getResources().getString(R.string.open_web_mode), Toast.LENGTH_SHORT).show();
		return true;
	}
}
