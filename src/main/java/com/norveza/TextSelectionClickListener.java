/*
 * On click, runs a script in the current head's view that joins the text of every range in the
 * page selection. It passes that text to FLNX.textSelected with 11, then clears the selection.
 */
package com.norveza;

import android.view.View;

final class TextSelectionClickListener implements View.OnClickListener {
	private ContentView contentView;

	TextSelectionClickListener(ContentView cv) {
		contentView = cv;
	}

	@Override
	public final void onClick(View v) {
		NorvezaView norvezaView = contentView.host.getCurrentHead().getNorvezaView();
		
		norvezaView.evaluateJavascript("!function(a){for(var b=window.getSelection()||window.document.getSelection(),c=\"\",d=0;d<b.rangeCount;d++)c+=b.getRangeAt(d).toString();FLNX.textSelected(c,a)}(11);", null);
		
		norvezaView.clearSelection();
	}
}
