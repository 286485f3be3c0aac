/*
 * Maps reader asset URIs onto files in the app's assets, guessing each file's MIME type from its
 * name.
 */
package com.norveza.reader;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves norveza://reader_asset/&lt;path&gt; from the app's assets/&lt;path&gt;.
 */
public final class AssetLoader {
    private final Context context;

    public AssetLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns the asset as a response, or null when the asset does not exist.
     */
    public WebResourceResponse loadAsset(Uri uri) {
        // Drops the leading slash because asset paths are relative: /css/a.css becomes css/a.css.
        final String path = uri.getPath().substring(1);
        try {
            // The MIME type comes from the extension and is null when the extension is unknown.
            return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), "UTF-8",
                    context.getAssets().open(path));
        } catch (IOException e) {
            return null;
        }
    }
}
