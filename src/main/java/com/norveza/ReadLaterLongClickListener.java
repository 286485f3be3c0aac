/*
 * A long press shows the read_later toast and returns true, consuming the press so no regular
 * click follows it.
 */
package com.norveza;

import android.view.View;
import android.widget.Toast;

final class ReadLaterLongClickListener implements View.OnLongClickListener {
	private ContentView contentView;

	ReadLaterLongClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final boolean onLongClick(View v) {
		Toast.makeText(contentView.context, contentView.context.getResources().getString(R.string.read_later), Toast.LENGTH_SHORT).show();
		return true;
	}
}
