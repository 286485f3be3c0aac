/*
 * Click handler that hands the page's selected text to a page-side callback, then clears the
 * selection.
 */
package com.norveza;

import android.view.View;

final class TextSelectionListener implements View.OnClickListener {
    private ContentView contentView;

    TextSelectionListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        NorvezaView norvezaView = this.contentView.host.getCurrentHead().getNorvezaView();
        // The script joins the text of every selection range and passes it with the number 12 to
        // FLNX.textSelected. The null callback means no result comes back here.
        norvezaView.evaluateJavascript("!function(a){for(var b=window.getSelection()||window.document.getSelection(),c=\"\",d=0;d<b.rangeCount;d++)c+=b.getRangeAt(d).toString();FLNX.textSelected(c,a)}(12);", null);
        norvezaView.clearSelection();
    }
}
