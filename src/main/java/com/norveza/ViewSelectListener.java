/*
 * Click handler that passes the clicked view itself to the content view's closeTab.
 */
package com.norveza;

import android.view.View;

final class ViewSelectListener implements View.OnClickListener {
    private ContentView contentView;

    ViewSelectListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.closeTab(v);
    }
}
