/*
 * Turns a reader URI into a started ArticleFetchTask, passing along the current force-reader flag.
 */
package com.norveza.reader;

import android.content.Context;
import android.net.Uri;

import com.norveza.webview.ExtractionListener;

/**
 * Answers norveza://reader?url=&lt;encoded url&gt; with an ArticleFetchTask for that url.
 */
public final class ArticleLoader {
    private final Context context;
    private boolean forceReader = false;

    public ArticleLoader(Context context) {
        this.context = context;
    }

    /**
     * True shows the extracted page even when it does not read as an article, with no redirect to
     * the web page. The value is taken by the next load.
     */
    public void setForceReader(boolean forceReader) {
        this.forceReader = forceReader;
    }

    public ArticleFetchTask load(Uri uri, ExtractionListener listener) {
        // getQueryParameter decodes the url parameter. A URI without it gives null, and the task
        // then ends in its error path.
        final ArticleFetchTask task = new ArticleFetchTask(context, uri.getQueryParameter("url"), forceReader, listener);
        task.start();
        return task;
    }
}
