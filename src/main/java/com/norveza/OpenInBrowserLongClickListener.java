/*
 * Long-press handler that shows a short toast with the open_in_browser hint string.
 */
package com.norveza;

import android.view.View;
import android.widget.Toast;

final class OpenInBrowserLongClickListener implements View.OnLongClickListener {
    private ContentView contentView;

    OpenInBrowserLongClickListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(this.contentView.context, this.contentView.getResources().getString(R.string.open_in_browser), Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so the view does not also deliver a click for
        // it.
        return true;
    }
}
