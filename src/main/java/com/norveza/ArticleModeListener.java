/*
 * Click handler that puts the current head in article mode; setHeadMode then reloads the page URL
 * and refreshes the toolbar.
 */
package com.norveza;

import android.view.View;

final class ArticleModeListener implements View.OnClickListener {
    private ContentView contentView;

    ArticleModeListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.host.setHeadMode(ViewMode.ARTICLE);
    }
}
