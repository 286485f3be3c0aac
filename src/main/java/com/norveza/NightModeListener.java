package com.norveza;

import android.view.View;

final class NightModeListener implements View.OnClickListener {
    private ContentView contentView;

    NightModeListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        // Click calls openInBrowser on the content view; nothing else happens.
        this.contentView.openInBrowser();
    }
}
