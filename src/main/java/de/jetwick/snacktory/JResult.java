/*
 * Holds one page's extraction result and renders it into an HTML template with jsoup.
 * getFormattedDocument parses the template against the page's address, closes the template stream,
 * and fills the title, source link, lead image and content slots. Any slot the template lacks is
 * skipped.
 */
package de.jetwick.snacktory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * What HtmlFetcher extracted from one page, and its rendering into the reader template. The
 * template names its slots by id: title, source (a link to the page), lead_image (an img) and
 * content.
 */
public final class JResult {
    private final String originalUrl;
    /**
     * Null when the fetch was not asked to resolve; SHelper then falls back to the canonical or
     * original URL.
     */
    private final String resolvedUrl;
    private final String canonicalUrl;
    private final String title;
    private final String imageUrl;
    private final Element content;
    private final boolean article;

    JResult(String originalUrl, String resolvedUrl, String canonicalUrl, String title, String imageUrl,
            Element content, boolean article) {
        this.originalUrl = originalUrl;
        this.resolvedUrl = resolvedUrl;
        this.canonicalUrl = canonicalUrl;
        this.title = title;
        this.imageUrl = imageUrl;
        this.content = content;
        this.article = article;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * Package-private: outside code gets the page address through SHelper.extractResolvedUrl.
     */
    String getResolvedUrl() {
        return resolvedUrl;
    }

    public String getCanonicalUrl() {
        return canonicalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isArticle() {
        return article;
    }

    public String getFormattedHtml(InputStream template) throws IOException {
        return getFormattedDocument(template, null).html();
    }

    /**
     * Fills the template with this page. The callback is the caller's own marker and is not used
     * here.
     */
    public Document getFormattedDocument(InputStream template, Object callback) throws IOException {
        final String pageUrl = SHelper.extractResolvedUrl(this);
        final Document document;
        try {
            document = Jsoup.parse(template, "UTF-8", pageUrl);
        } finally {
            // The template stream is closed here even if parsing fails, so callers must not reuse
            // it.
            template.close();
        }

        document.title(title);
        final Element titleView = document.getElementById("title");
        if (titleView != null) {
            titleView.text(title);
        }
        final Element source = document.getElementById("source");
        if (source != null) {
            // Prefers the canonical URL. The link text is only its host, or the whole URL when no
            // host can be parsed.
            final String link = SHelper.isEmpty(canonicalUrl) ? pageUrl : canonicalUrl;
            source.attr("href", link);
            source.text(hostOf(link));
        }
        final Element leadImage = document.getElementById("lead_image");
        if (leadImage != null) {
            // The lead image is shown on its own only when the text does not already hold it.
            if (SHelper.isEmpty(imageUrl) || holdsImage(content, imageUrl)) {
                leadImage.remove();
            } else {
                leadImage.attr("src", imageUrl);
            }
        }
        final Element contentView = document.getElementById("content");
        if (contentView != null) {
            // Copies the markup as a string, so content itself is left unchanged and can be
            // rendered again.
            contentView.html(content.html());
        }
        return document;
    }

    private static boolean holdsImage(Element content, String imageUrl) {
        for (Element image : content.getElementsByTag("img")) {
            // Both URLs were made absolute by HtmlFetcher, so a plain string compare finds the
            // same image.
            if (imageUrl.equals(image.attr("src"))) {
                return true;
            }
        }
        return false;
    }

    private static String hostOf(String url) {
        try {
            final String host = new URI(url).getHost();
            // A URI with no host, such as a relative one, falls back to the full string, as does
            // one that fails to parse.
            return host == null ? url : host;
        } catch (Exception e) {
            return url;
        }
    }
}
