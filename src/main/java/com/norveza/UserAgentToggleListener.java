/*
 * Click handler that calls the content view's toggleUserAgent on each click.
 */
package com.norveza;

import android.view.View;

final class UserAgentToggleListener implements View.OnClickListener {
    private ContentView contentView;

    UserAgentToggleListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public void onClick(View v) {
        this.contentView.toggleUserAgent();
    }
}
