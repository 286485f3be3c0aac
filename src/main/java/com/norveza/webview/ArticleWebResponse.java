/*
 * A WebView resource response whose body is HTML written into a ResponsePipe. The pipe's output is
 * wrapped in a UTF-8 buffered writer, and the WebView reads the body from the pipe itself. Callers
 * write one body: a redirect page through redirectTo, a formatted article through writeArticle, or
 * the error asset through writeErrorPage. They then call close so the buffered text is flushed.
 */
package com.norveza.webview;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.norveza.reader.ResponsePipe;

import de.jetwick.snacktory.JResult;
import de.jetwick.snacktory.SHelper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Formatter;

public final class ArticleWebResponse extends WebResourceResponse {
    /**
     * Target of the last redirectTo call, or the article's resolved URL after writeArticle.
     */
    private String redirectUrl = null;
    /**
     * UTF-8 writer onto the pipe's output. Every write method and close go through it.
     */
    private Writer writer;
    private final Context context;
    public ArticleWebResponse(Context ctx, ResponsePipe pipe) {
        super("text/html", "", pipe);
        context = ctx;
        // setData builds the writer and rejects any stream that is not a ResponsePipe.
        setData(pipe);
    }

    @Override
    public void setData(InputStream data) {
        if (data instanceof ResponsePipe) {
            final ResponsePipe pipe = (ResponsePipe) data;
            writer = new BufferedWriter(new OutputStreamWriter(pipe.getOutput(), Charset.forName("UTF-8")));
        } else {
            throw new IllegalArgumentException("Unsupported stream type. Type expected SnacktoryStream");
        }

        super.setData(data);
    }

    private boolean redirected = false;
    public boolean isRedirected() {
        return redirected;
    }

    /**
     * %1$s goes inside the JavaScript string literal, and %2$s into the meta refresh used when
     * scripts are off.
     */
    private static String redirectTemplate = "<html><body onload=\"window.location.replace('%1$s');\"><noscript><meta http-equiv=\"refresh\" content=\"0; url=%2$s\"></noscript></body></html>";

    private static String escapeJsString(final String value) {
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    public ArticleWebResponse redirectTo(final String url) {
        redirected = true;

        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("Cannot redirect to null url");
        }

        redirectUrl = url;
        setEncoding("UTF-8");

        // Redirect through an html page that replaces the location
        final String html = new Formatter().format(redirectTemplate,
                TextUtils.htmlEncode(escapeJsString(redirectUrl)),
                TextUtils.htmlEncode(redirectUrl)).toString();

        try {
            // Write failures are ignored, and the text may stay buffered until close.
            writer.write(html);
        } catch (IOException e) {}

        return this;
    }

    public ArticleWebResponse writeArticle(final JResult article) throws IOException {
        redirected = false;

        if (article == null) {
            throw new IllegalArgumentException("Extractor response cannot be null");
        }

        // Records the resolved article URL, so getRedirectUrl also works after an article is
        // written.
        redirectUrl = SHelper.extractResolvedUrl(article);
        setEncoding("UTF-8");

        // Opening the asset or writing can throw IOException to the caller.
        final String html = article.getFormattedHtml(context.getAssets().open("html/bootstrap.html"));
        writer.write(html);

        return this;
    }

    /**
     * Copies the error asset, read in the platform default charset, into the pipe, and ignores any
     * failure.
     */
    public void writeErrorPage() {
        InputStream in = null;
        try {
            in = context.getAssets().open("html/error.html");

            // Read template into buffer
            char[] cbuf = new char[4096];

            InputStreamReader sr = new InputStreamReader(in);

            int bytesRead;
            while ((bytesRead = sr.read(cbuf)) != -1) {
                writer.write(cbuf, 0, bytesRead);
            }

            writer.flush();
        } catch (Exception e) {
        } finally {
            // Closing the asset stream is all the reader over it needs.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Closing flushes any buffered HTML to the pipe, and errors are ignored.
     */
    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {}
        }
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
