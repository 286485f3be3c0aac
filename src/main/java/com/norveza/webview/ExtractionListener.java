/*
 * Callback for an extraction's outcome: an error, a ready article, or a redirect URL.
 */
package com.norveza.webview;

import de.jetwick.snacktory.JResult;

public interface ExtractionListener {
    void onError();
    void onArticleReady(final JResult article);
    void onRedirect(final String url);
}
