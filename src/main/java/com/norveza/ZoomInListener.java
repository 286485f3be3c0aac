/*
 * Click handler that calls the content view's reloadPage on each click.
 */
package com.norveza;

import android.view.View;

final class ZoomInListener implements View.OnClickListener {
    private ContentView contentView;

    ZoomInListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.reloadPage();
    }
}
