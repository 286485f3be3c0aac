/*
 * Click handler that forwards every click to the content view's copyLink method.
 */
package com.norveza;

import android.view.View;

final class BookmarkListener implements View.OnClickListener {
    private ContentView contentView;

    BookmarkListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.copyLink();
    }
}
