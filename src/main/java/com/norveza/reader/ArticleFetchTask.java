/*
 * Runs one fetch-and-extract on the shared AsyncTask pool and streams the outcome into a response
 * made up front, so WebView can read while the work runs. run() writes one outcome and closes the
 * response in finally. Listener calls are posted to the main looper and are dropped after
 * execute() sets cancelled. Call start() once, then give getResponse() to WebView.
 */
package com.norveza.reader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.norveza.SimpleCallback;
import com.norveza.analytics.AppSettings;
import com.norveza.webview.ArticleWebResponse;
import com.norveza.webview.ExtractionListener;

import de.jetwick.snacktory.JResult;

/**
 * Fetches and extracts one page off the UI thread and writes the outcome into the response that
 * getResponse() hands to WebView at once: the reader page, a redirect to the web page when it is
 * not an article (unless forceReader), or the error page. The listener hears of it on the UI thread.
 * execute() cancels the task.
 */
public final class ArticleFetchTask implements SimpleCallback, Runnable {
    private static final int TIMEOUT = 10000;

    private final String url;
    private final boolean forceReader;
    private final ExtractionListener listener;
    private final ArticleWebResponse response;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a write from the cancelling thread is seen by the runnables running on the
     * main thread.
     */
    private volatile boolean cancelled = false;

    ArticleFetchTask(Context context, String url, boolean forceReader, ExtractionListener listener) {
        this.url = url;
        this.forceReader = forceReader;
        this.listener = listener;
        // The pipe is made here, before start(), so WebView can be given the response and begin
        // reading before any byte exists.
        this.response = new ArticleWebResponse(context, new ResponsePipe());
    }

    void start() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    public WebResourceResponse getResponse() {
        return response;
    }

    @Override
    public void run() {
        try {
            final JResult result = AppSettings.getHtmlFetcher().fetchAndExtractHtml(url, TIMEOUT, true);
            // forceReader turns a non-article into the reader page instead of a redirect.
            if (result.isArticle() || forceReader) {
                notifyListener(new Runnable() {
                    public void run() {
                        listener.onArticleReady(result);
                    }
                });
                response.writeArticle(result);
            } else {
                response.redirectTo(url);
                notifyListener(new Runnable() {
                    public void run() {
                        listener.onRedirect(url);
                    }
                });
            }
        } catch (Exception e) {
            Log.d("aft", "unable to load article " + url, e);
            response.writeErrorPage();
            notifyListener(new Runnable() {
                public void run() {
                    listener.onError();
                }
            });
        } finally {
            // Closing on every path, errors included, ends WebView's read instead of leaving it
            // waiting on the pipe.
            response.close();
        }
    }

    private void notifyListener(final Runnable call) {
        uiHandler.post(new Runnable() {
            public void run() {
                // Checked on the main thread when the post runs, so a cancel that lands after
                // posting still stops the call.
                if (!cancelled) {
                    call.run();
                }
            }
        });
    }

    /**
     * Cancels the task: no listener call follows, and the response stream ends.
     */
    @Override
    public void execute() {
        cancelled = true;
        response.close();
    }
}
