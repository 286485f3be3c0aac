package com.norveza.reader;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.IOException;
import java.io.InputStream;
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
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }

        final InputStream data;
        try {
            data = context.getAssets().open(path);
        } catch (IOException e) {
            return null;
        }

        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        }
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        final String encoding = mimeType.startsWith("text/") ? "UTF-8" : null;

        return new WebResourceResponse(mimeType, encoding, data);
    }
}
