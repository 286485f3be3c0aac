/*
 * Click handler that clears the text selection in the current head's view, reached through the
 * host controller.
 */
package com.norveza;

import android.view.View;

final class ReloadListener implements View.OnClickListener {
    private ContentView contentView;

    ReloadListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.host.getCurrentHead().getNorvezaView().clearSelection();
    }
}
