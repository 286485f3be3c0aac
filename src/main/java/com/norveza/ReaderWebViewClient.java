package com.norveza;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.norveza.webview.WebViewInterceptor;

final class ReaderWebViewClient extends WebViewInterceptor
{
    private ReadingModeView readingView;

    ReaderWebViewClient(ReadingModeView readingView)
    {
        this.readingView = readingView;
    }

    @Override
    protected final WebResourceResponse interceptRequest(WebView view, Uri url)
    {
        if(url.getScheme().equals("norveza") && url.getAuthority().equals("reader_asset"))
        {
            return readingView.assetLoader.loadAsset(url);
        }
        return null;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        Intent intent = new Intent(readingView.context, OpenLinkActivity.class);
        intent.setData(Uri.parse(url));
        intent.putExtra("norveza", true);
        readingView.context.startActivity(intent);
        // Returning true tells the web view not to load the URL itself.
        return true;
    }
}
