/*
 * Click handler that calls the content view's addToReadLater on each click.
 */
package com.norveza;

import android.view.View;

final class ReadLaterListener implements View.OnClickListener {
    private ContentView contentView;

    ReadLaterListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.addToReadLater();
    }
}
