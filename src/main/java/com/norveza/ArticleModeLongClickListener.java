/*
 * Long-press handler that shows a short toast with the open_article_mode hint string.
 */
package com.norveza;

import android.view.View;
import android.widget.Toast;

final class ArticleModeLongClickListener implements View.OnLongClickListener {
    private ContentView contentView;

    ArticleModeLongClickListener(ContentView contentView) {
        this.contentView = contentView;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(this.contentView.context, this.contentView.context.getResources().getString(R.string.open_article_mode), Toast.LENGTH_SHORT).show();
        // Returning true marks the long press as consumed, so the view does not also deliver a
        // click for it.
        return true;
    }
}
