/*
 * Routes both WebViewClient request-interception callbacks into one abstract interceptRequest that
 * takes a Uri. The string form is parsed with Uri.parse, and the WebResourceRequest form, on
 * Lollipop and later, passes its URL. The subclass's return value goes back to the WebView
 * unchanged, where null lets the WebView load the resource itself.
 */
package com.norveza.webview;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public abstract class WebViewInterceptor extends WebViewClient  {
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      String url) {
        return interceptRequest(view, Uri.parse(url));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view,
                                                      WebResourceRequest request) {
        return interceptRequest(view, request.getUrl());
    }

    protected abstract WebResourceResponse interceptRequest(WebView view, Uri url);
}
