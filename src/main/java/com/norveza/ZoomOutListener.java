/*
 * Click handler that calls the content view's goForward on each click.
 */
package com.norveza;

import android.view.View;

final class ZoomOutListener implements View.OnClickListener {
    private ContentView contentView;

    ZoomOutListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.goForward();
    }
}
