/*
 * Downloads a page with HttpURLConnection, decodes it with the best charset it can find, and
 * reduces the parsed jsoup document to one content element. fetchResponse does the network part.
 * fetchAndExtractHtml takes the canonical URL, title and lead image from metadata, strips page
 * furniture and picks the content block by scoring paragraph parents. It then judges whether the
 * page is an article by counting text in qualifying paragraphs. Header values and the default
 * charset are inherited from SHttpClient.
 */
package de.jetwick.snacktory;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches a page over HTTP and extracts its title, main text, lead image and canonical URL. A page
 * reads as an article when its main text holds at least ARTICLE_MIN_CHARS of real paragraphs.
 */
public class HtmlFetcher extends SHttpClient {
    private static final int ARTICLE_MIN_CHARS = 500;
    private static final int PARAGRAPH_MIN_CHARS = 40;
    /**
     * Captures the charset name after "charset=", with or without a quote: text/html;
     * charset="utf-8" gives utf-8.
     */
    private static final Pattern CHARSET = Pattern.compile("charset=[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    /**
     * Class or id words that mark page furniture. A word must stand alone or be split off by a
     * space, _ or -, so "nav-bar" matches but "canvas" does not.
     */
    private static final Pattern NEGATIVE = Pattern.compile(
            "(^|[\\s_-])(comments?|sidebar|footer|nav|menu|share|social|related|ads?|advert\\w*|promo|cookie|banner|popup|widget)([\\s_-]|$)",
            Pattern.CASE_INSENSITIVE);
    /**
     * Words that mark main text, matched the same way; in addScore they give a container +25.
     */
    private static final Pattern POSITIVE = Pattern.compile(
            "(^|[\\s_-])(article|content|entry|post|story|body|text|main)([\\s_-]|$)", Pattern.CASE_INSENSITIVE);

    @Override
    public HtmlResponse fetchResponse(String url, int timeout) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setInstanceFollowRedirects(true);
            connection.setRequestProperty("User-Agent", userAgent);
            connection.setRequestProperty("Referer", referrer);
            connection.setRequestProperty("Accept", accept);
            connection.setRequestProperty("Accept-Language", language);
            connection.setRequestProperty("Cache-Control", cacheControl);

            // Any status from 400 up throws, which ArticleFetchTask turns into its error page.
            final int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " for " + url);
            }

            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            final InputStream in = connection.getInputStream();
            try {
                final byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }

            // The header's charset wins, then the page's own meta tag, then the default.
            String pageCharset = findCharset(connection.getContentType());
            if (pageCharset == null) {
                final byte[] bytes = body.toByteArray();
                // Only the first 2048 bytes are searched, decoded as ISO-8859-1 so that each byte
                // maps to one character and an ASCII meta tag reads correctly.
                pageCharset = findCharset(new String(bytes, 0, Math.min(bytes.length, 2048), "ISO-8859-1"));
            }
            if (pageCharset == null) {
                pageCharset = charset;
            }

            final HtmlResponse response = HtmlResponse.create(body.toString(pageCharset), pageCharset);
            // getURL() reflects any redirects that were followed, so this is the address the page
            // was served from.
            response.setResolvedUrl(connection.getURL().toString());
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * With resolve set, the result also records the URL the page was finally served from.
     */
    public JResult fetchAndExtractHtml(String url, int timeout, boolean resolve) throws IOException {
        final HtmlResponse response = fetchResponse(url, timeout);
        // The final address is the base jsoup uses to resolve every abs: lookup below.
        final String pageUrl = response.getResolvedUrl() != null ? response.getResolvedUrl() : url;
        final Document document = Jsoup.parse(response.string(), pageUrl);

        // abs:href makes a relative canonical link absolute against pageUrl. attr returns an empty
        // string when nothing matches, which the isEmpty checks rely on.
        String canonicalUrl = document.select("link[rel=canonical]").attr("abs:href");
        if (canonicalUrl.isEmpty()) {
            canonicalUrl = document.select("meta[property=og:url]").attr("abs:content");
        }

        // Title order: og:title, then the title tag, then the text of all h1 headings joined with
        // spaces.
        String title = document.select("meta[property=og:title]").attr("content").trim();
        if (title.isEmpty()) {
            title = document.title().trim();
        }
        if (title.isEmpty()) {
            title = document.select("h1").text().trim();
        }

        // Removed before scoring so that text in scripts, forms and page chrome cannot win
        // findContent or count as paragraphs.
        document.select("script, style, noscript, iframe, form, nav, header, footer, aside, button, input, select, textarea, object, embed").remove();
        final Element content = findContent(document);
        for (Element element : content.select("*")) {
            // select("*") also returns content itself, which is kept even when its own names look
            // negative, since findContent chose it.
            if (element != content && isNegative(element)) {
                element.remove();
            }
        }
        // The template shows the title, so a heading that repeats it is dropped.
        for (Element heading : content.select("h1")) {
            // Example: the title "Rain in Spain | News" drops an h1 reading "Rain in Spain". An
            // empty h1 is kept, since every title contains the empty string.
            if (!heading.text().isEmpty() && title.contains(heading.text())) {
                heading.remove();
            }
        }
        // The reader page has another base URL, so links and images are made absolute.
        for (Element link : content.select("a[href]")) {
            // Rewrites each href to its absolute form; a link that cannot be resolved gets an
            // empty href.
            link.attr("href", link.attr("abs:href"));
        }
        for (Element image : content.select("img")) {
            final String src = image.attr("abs:src");
            if (src.isEmpty()) {
                image.remove();
            } else {
                image.attr("src", src);
            }
        }

        String imageUrl = document.select("meta[property=og:image]").attr("abs:content");
        if (imageUrl.isEmpty()) {
            imageUrl = document.select("meta[name=twitter:image]").attr("abs:content");
        }
        if (imageUrl.isEmpty()) {
            // The last resort is the first image left in the content, already absolute from the
            // loop above; attr reads the first match.
            imageUrl = content.select("img").attr("src");
        }

        // originalUrl stays the requested URL. resolvedUrl is kept only when resolve is set, and
        // empty strings become null.
        return new JResult(url, resolve ? pageUrl : null, canonicalUrl.isEmpty() ? null : canonicalUrl,
                title, imageUrl.isEmpty() ? null : imageUrl, content,
                paragraphChars(content) >= ARTICLE_MIN_CHARS);
    }

    /**
     * Scores each element holding paragraphs by their text, favouring article-like names, and
     * returns the best one, or the body when there is no paragraph.
     */
    private static Element findContent(Document document) {
        final Map<Element, Integer> scores = new HashMap<Element, Integer>();
        for (Element paragraph : document.select("p")) {
            final int length = paragraph.text().length();
            if (length < PARAGRAPH_MIN_CHARS / 2) {
                continue;
            }
            // Example: a 250-character paragraph with three inner commas scores 1 + 4 + 2 = 7. Its
            // parent gets 7 and its grandparent 3, because of integer halving.
            final int score = 1 + paragraph.text().split(",").length + Math.min(length / 100, 3);
            final Element parent = paragraph.parent();
            if (parent != null) {
                addScore(scores, parent, score);
                if (parent.parent() != null) {
                    addScore(scores, parent.parent(), score / 2);
                }
            }
        }

        Element best = null;
        int bestScore = Integer.MIN_VALUE;
        for (Map.Entry<Element, Integer> entry : scores.entrySet()) {
            if (entry.getValue() > bestScore) {
                best = entry.getKey();
                bestScore = entry.getValue();
            }
        }
        return best != null ? best : document.body();
    }

    private static void addScore(Map<Element, Integer> scores, Element element, int score) {
        Integer current = scores.get(element);
        if (current == null) {
            // The ±25 name bonus is applied once, when the element is first scored, not once per
            // paragraph.
            current = 0;
            if (isNegative(element)) {
                current -= 25;
            } else if (POSITIVE.matcher(element.className() + " " + element.id()).find()
                    || element.tagName().equals("article")) {
                current += 25;
            }
        }
        scores.put(element, current + score);
    }

    private static boolean isNegative(Element element) {
        return NEGATIVE.matcher(element.className() + " " + element.id()).find();
    }

    /**
     * The characters in real paragraphs: long enough, and mostly not link text.
     */
    private static int paragraphChars(Element content) {
        int total = 0;
        for (Element paragraph : content.select("p")) {
            final int length = paragraph.text().length();
            // Example: a 100-character paragraph counts only if its link text is under 50
            // characters; a 30-character paragraph never counts.
            if (length >= PARAGRAPH_MIN_CHARS && paragraph.select("a").text().length() * 2 < length) {
                total += length;
            }
        }
        return total;
    }

    private static String findCharset(String text) {
        if (text == null) {
            return null;
        }
        final Matcher matcher = CHARSET.matcher(text);
        if (matcher.find()) {
            final String name = matcher.group(1).toUpperCase(Locale.ROOT);
            try {
                // isSupported throws on malformed names, and the catch turns that into no match.
                if (Charset.isSupported(name)) {
                    return name;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
