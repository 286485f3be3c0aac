/*
 * Click handler that calls the content view's showReaderOptions on each click.
 */
package com.norveza;

import android.view.View;

final class ShareListener implements View.OnClickListener {
    private ContentView contentView;

    ShareListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.showReaderOptions();
    }
}
