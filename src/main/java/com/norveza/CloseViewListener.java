/*
 * Click handler that closes the content view through its closeView method on each click.
 */
package com.norveza;

import android.view.View;

final class CloseViewListener implements View.OnClickListener {
    private ContentView contentView;

    CloseViewListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.closeView();
    }
}
