/*
 * Tests reader mode, saving for offline reading and the offline reader against an HttpServer on a
 * free port of 127.0.0.1. Its pages come from a concurrent map, so a test can add paths while the
 * server runs. startServer resets process state, starts the server and seeds /story, an article
 * with a canonical link, og:image, sidebar and five paragraphs, and /links, a plain link list;
 * stopServer ends it after each test. load stands in for WebView against the page's client,
 * awaitToast and the polling loops wait out background fetches, saved looks items up in the
 * database, and extract feeds HTML straight to HtmlFetcher.
 */
package com.norveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.norveza.data.DatabaseHandler;
import com.norveza.data.SavedItem;
import com.sun.net.httpserver.HttpServer;

import de.jetwick.snacktory.HtmlFetcher;
import de.jetwick.snacktory.JResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Reader mode, saving for offline reading and the offline reader, on pages served from
 * 127.0.0.1 by an in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Five copies of PARAGRAPH make /story long enough to count as an article; the two-copy /short
     * page in the extraction test does not.
     */
    private static final String TITLE = "Night Trains Return";
    private static final String PARAGRAPH = "<p>Sleeper services are coming back across the continent, and operators say"
            + " demand has doubled since last year, with new routes planned.</p>\n";

    private final Application app = RuntimeEnvironment.getApplication();
    // Read by the server's thread.
    private final Map<String, String> pages = new ConcurrentHashMap<String, String>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        AppTestSupport.freshProcess();
        // Port 0 lets the system pick a free port, read back into base; backlog 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any /img/ path answers with the same four-byte body as image/png; other paths are
            // looked up in pages, and an unknown path leaves body null.
            byte[] body = path.startsWith("/img/") ? new byte[] {(byte) 0x89, 'P', 'N', 'G'}
                    : pages.containsKey(path) ? pages.get(path).getBytes("UTF-8") : null;
            if (body == null) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Type", path.startsWith("/img/") ? "image/png" : "text/html; charset=utf-8");
                // Sending the exact length gives a fixed-length body rather than a chunked one, so
                // the client knows where it ends.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange completes the response; the client would otherwise keep waiting
            // for it.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The canonical link and og:image are relative, so tests can check that they come back
        // resolved against base. The sidebar's "newsletter" text is what reader mode must leave
        // out.
        pages.put("/story", "<html><head><title>" + TITLE + "</title><link rel=\"canonical\" href=\"/stories/night-trains\">"
                + "<meta property=\"og:image\" content=\"/img/lead.png\"></head><body><nav><a href=\"/\">Home</a></nav>"
                + "<div class=\"sidebar\"><p>Sidebar: subscribe to our newsletter for more news like this.</p></div>"
                + "<article><h1>" + TITLE + "</h1>" + PARAGRAPH + PARAGRAPH + PARAGRAPH + PARAGRAPH + PARAGRAPH
                + "<img src=\"/img/map.png\"><p>More on <a href=\"/routes\">the routes</a>.</p></article></body></html>");
        // Only a list of links with a title, the kind of page that extraction must not report as
        // an article.
        pages.put("/links", "<html><head><title>Front page</title></head><body><ul>"
                + "<li><a href=\"/story\">" + TITLE + "</a></li><li><a href=\"/other\">Other news</a></li></ul></body></html>");
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once and frees the port before the next test starts its own
        // server.
        server.stop(0);
    }

    /**
     * Reads to the end in 4096-byte chunks, closes the stream and decodes UTF-8, so the bodies the
     * client serves are checked as text.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Plays WebView: asks the page's client for url and reads the whole response. */
    private static String load(NorvezaView page, String url) throws IOException {
        // The client is called directly because the shadow WebView fetches nothing; callers pass
        // only URLs that the client answers, since a null response has no data to read.
        WebResourceResponse response = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, url);
        String body = read(response.getData());
        // Idling afterwards runs what the client posted to the main thread, so page URL and mode
        // changes can be checked right after the load.
        ShadowLooper.idleMainLooper();
        return body;
    }

    /** Runs the main looper until the save task's toast shows, as its background fetch ends. */
    private static String awaitToast() {
        // Cleared first, so a toast from an earlier step is not taken for this one.
        ShadowToast.reset();
        // At most 200 rounds of a 50 ms sleep and an idle, about 10 seconds. The sleep gives the
        // background fetch time, and the idle delivers what it posted; null comes back if no toast
        // shows.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            pause();
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pause() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private SavedItem saved(String url) {
        // Returns the first listed item whose URL equals url, or null; articles are stored under
        // their canonical URL, so tests look that up.
        for (SavedItem item : DatabaseHandler.getInstance(app).getSavedItemsWithCards(-1, 0)) {
            if (url.equals(item.getUrl())) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void bubbleReaderModeShowsArticleRedirectsOtherPagesAndReportsErrors() throws IOException {
        BubbleTestSupport bubble = new BubbleTestSupport();
        bubble.open(base + "/story");
        NorvezaView page = bubble.controller().getCurrentHead().getNorvezaView();
        String readerUrl = shadowOf(page).getLastLoadedUrl();
        // For /story the bubble loads the reader scheme with the page URL encoded as the url
        // parameter, not the page itself.
        assertEquals("norveza://reader?url=" + Uri.encode(base + "/story"), readerUrl);

        String article = load(page, readerUrl);
        assertTrue(article.contains("<h1 id=\"title\">" + TITLE + "</h1>"));
        assertTrue(article.contains("window.SF"));
        // The sidebar paragraph is dropped from the extracted article.
        assertFalse(article.contains("newsletter"));
        // Serving the reader page also fills link info, with the relative og:image resolved
        // against base.
        assertEquals(base + "/img/lead.png", page.getLinkInfo().getImageUrl());

        String redirect = load(page, "norveza://reader?url=" + Uri.encode(base + "/links"));
        // A page that is no article is answered with a script that replaces the location with the
        // real URL, and the view records that URL and switches to WEB.
        assertTrue(redirect.contains("window.location.replace('" + base + "/links')"));
        assertEquals(base + "/links", page.getPageUrl());
        assertEquals(ViewMode.WEB, page.getMode());
        // Resetting the mode makes the WEB check after /gone meaningful; left in WEB from /links,
        // it would pass either way.
        page.setMode(ViewMode.AUTO_DETECT);

        String error = load(page, "norveza://reader?url=" + Uri.encode(base + "/gone"));
        // A 404 gives an error page and also switches the view to WEB.
        assertTrue(error.contains("could not be loaded"));
        assertEquals(ViewMode.WEB, page.getMode());

        // reader_asset URLs are served from the app's assets with a MIME type, while a missing
        // asset returns null.
        WebResourceResponse asset = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "norveza://reader_asset/html/bootstrap.html");
        assertEquals("text/html", asset.getMimeType());
        assertTrue(read(asset.getData()).contains("increaseFontSize"));
        assertNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page, "norveza://reader_asset/html/none.html"));
    }

    @Test
    public void latinPageReadsRightInTheBubbleReader() throws IOException {
        // The title has non-ASCII letters, which this page sends as single ISO-8859-1 bytes.
        String title = "Caf\u00e9s of Z\u00fcrich";
        // A separate context with its own Content-Type, since the shared handler always declares
        // UTF-8.
        server.createContext("/latin", exchange -> {
            byte[] body = ("<html><head><title>" + title + "</title></head><body><article><h1>" + title + "</h1>"
                    + PARAGRAPH + PARAGRAPH + PARAGRAPH + PARAGRAPH + PARAGRAPH + "</article></body></html>").getBytes("ISO-8859-1");
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        BubbleTestSupport bubble = new BubbleTestSupport();
        bubble.open(base + "/latin");
        NorvezaView page = bubble.controller().getCurrentHead().getNorvezaView();
        // The last loaded URL is the reader URL, so this reads the page the reader built from the
        // Latin-1 source.
        WebResourceResponse response = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(read(response.getData()).contains("<h1 id=\"title\">" + title + "</h1>"));
        // WebView decodes the bytes in the charset that the response declares.
        assertEquals("UTF-8", response.getEncoding());
    }

    @Test
    public void sharedLinkIsSavedOfflineWithImagesOrAsALink() throws IOException {
        // A plain-text share goes to AddToNorvezaActivity, which must pick the URL out of the
        // surrounding words.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").setClass(app, AddToNorvezaActivity.class);
        Robolectric.buildActivity(AddToNorvezaActivity.class, share.putExtra(Intent.EXTRA_TEXT, "Read this: " + base + "/story")).create();
        // Saving runs off the main thread; its toast marks the end of the save.
        assertEquals(app.getString(R.string.article_saved_offline), awaitToast());

        // The item is stored under the canonical URL from /story's link tag, not under the shared
        // URL.
        SavedItem item = saved(base + "/stories/night-trains");
        assertEquals(TITLE, item.getTitle());
        assertTrue(item.isSavedOffline());
        // The lead image is stored locally, so the thumbnail is a file URL.
        assertTrue(item.getThumbnailUrl().startsWith("file://"));
        String archive = read(new java.io.FileInputStream(item.getWebArchivePath()));
        assertTrue(archive.contains(TITLE));
        assertFalse(archive.contains(base + "/img/map.png"));
        String image = archive.replaceAll("(?s).*<img src=\"file://([^\"]+)\">.*", "$1");
        assertTrue(new File(image).isFile());

        // The same intent is reused with EXTRA_TEXT replaced; /links is no article, so it is kept
        // as a link only.
        Robolectric.buildActivity(AddToNorvezaActivity.class, share.putExtra(Intent.EXTRA_TEXT, base + "/links")).create();
        assertEquals(app.getString(R.string.link_saved), awaitToast());
        assertFalse(saved(base + "/links").isSavedOffline());
    }

    @Test
    public void pendingSaveIsRetriedFromSavedTab() {
        // An article row with no offline copy, stored under the shared URL.
        SavedItem item = new SavedItem();
        item.setUrl(base + "/story");
        item.setArticle(true);
        DatabaseHandler.getInstance(app).insertSavedItem(item);
        // The canonical path serves the same HTML, so a fetch of either URL succeeds.
        pages.put("/stories/night-trains", pages.get("/story"));

        // A user past the tutorial opens the app from the launcher.
        AppTestSupport.pastFirstRun(app);
        // setup takes the activity through create, start, resume and visible, as a launcher start
        // does.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Polls for about 10 seconds until the retried save has stored an item under the canonical
        // URL.
        for (int i = 0; i < 200 && saved(base + "/stories/night-trains") == null; i++) {
            pause();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(saved(base + "/stories/night-trains").isSavedOffline());
    }

    private static void tap(ReadingModeActivity activity) {
        // DOWN then UP at the same point, 50 ms apart, make a tap; the 500 ms idle lets any
        // delayed handling of the tap run.
        long now = SystemClock.uptimeMillis();
        activity.onTouch(activity.readingView, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        activity.onTouch(activity.readingView, MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        BubbleTestSupport.idle(500);
    }

    @Test
    public void savedArticleReadsOfflineWithThemesFontsMenuAndLinks() throws IOException {
        // The archive is written straight into the app's saved_articles directory, so opening it
        // needs no fetch.
        File archive = new File(app.getDir("saved_articles", Context.MODE_PRIVATE), "1");
        FileWriter writer = new FileWriter(archive);
        writer.write("<html><body>\n<h1>" + TITLE + "</h1>\n<a href=\"" + base + "/routes\">routes</a></body></html>");
        writer.close();
        Intent open = new Intent(app, ReadingModeActivity.class).putExtra("webArchivePath", archive.getPath())
                .putExtra("originalUrl", base + "/story").putExtra("originalTitle", TITLE);
        ReadingModeActivity activity = Robolectric.buildActivity(ReadingModeActivity.class, open).setup().get();
        ReadingModeView view = activity.readingView;
        // shown as stored, line breaks included (a <pre> block keeps its lines)
        assertEquals("<html><body>\n<h1>" + TITLE + "</h1>\n<a href=\"" + base + "/routes\">routes</a></body></html>",
                shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertNotNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, "norveza://reader_asset/html/bootstrap.html"));

        // The action bar starts hidden, and each tap toggles it.
        assertFalse(activity.getSupportActionBar().isShowing());
        tap(activity);
        assertTrue(activity.getSupportActionBar().isShowing());
        tap(activity);
        assertFalse(activity.getSupportActionBar().isShowing());

        shadowOf(activity).clickMenuItem(R.id.action_format);
        // The format item opens a popup; buttons and expected calls are paired by index, and each
        // call is wrapped as a window.SF function run.
        android.view.View options = shadowOf(app).getLatestPopupWindow().getContentView();
        int[] buttons = {R.id.bg_light, R.id.bg_sepia, R.id.bg_darkgrey, R.id.bg_dark, R.id.font_sans_serif, R.id.font_serif,
                R.id.font_increase, R.id.font_decrease};
        String[] calls = {"setTheme('light')", "setTheme('sepia')", "setTheme('darkgrey')", "setTheme('dark')",
                "setFont('Clear Sans')", "setFont('serif')", "increaseFontSize()", "decreaseFontSize()"};
        for (int i = 0; i < buttons.length; i++) {
            options.findViewById(buttons[i]).performClick();
            // For example, bg_sepia must evaluate (function(){window.SF.setTheme('sepia');})();.
            assertEquals("(function(){window.SF." + calls[i] + ";})();", shadowOf(view).getLastEvaluatedJavascript());
        }

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share starts a chooser whose inner intent carries the original URL as its text.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(base + "/story", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_open_in_bubble);
        Intent bubble = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenLinkActivity.class.getName(), bubble.getComponent().getClassName());
        // Open in bubble goes through OpenLinkActivity with webMode set.
        assertTrue(bubble.getBooleanExtra("webMode", false));
        shadowOf(activity).clickMenuItem(R.id.action_report_issue);
        assertEquals(app.getString(R.string.issue_reported), ShadowToast.getTextOfLatestToast());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // true means the view does not load the link itself; an activity for the URL is started
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(view, base + "/routes"));
        assertEquals(Uri.parse(base + "/routes"), shadowOf(app).getNextStartedActivity().getData());

        String[] options2 = {"copy", "share", "open"};
        for (String option : options2) {
            // The WebView hands a long press to the view's long-click listener.
            shadowOf(view).getOnLongClickListener().onLongClick(view);
            Message pressed = view.linkLongClickHandler.obtainMessage();
            pressed.getData().putString("url", base + "/routes");
            pressed.sendToTarget();
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.findViewById(option.equals("copy") ? R.id.copy_link : option.equals("share") ? R.id.share_link : R.id.open_link).performClick();
            // Every option closes the dialog.
            assertFalse(dialog.isShowing());
        }
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "/routes", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Started activities come back latest first.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(base + "/routes"), opened.getData());
        // The open option marks its intent with the norveza extra.
        assertTrue(opened.getBooleanExtra("norveza", false));
        Intent shared = shadowOf(app).getNextStartedActivity();
        assertEquals(base + "/routes", ((Intent) shared.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    private JResult extract(String path, String html) throws IOException {
        pages.put(path, html);
        // Registers html at path, then fetches it over HTTP, so extraction sees a real response
        // whose origin is base.
        return new HtmlFetcher().fetchAndExtractHtml(base + path, 5000, false);
    }

    @Test
    public void extractionTellsArticlesFromLinkListsAndFindsCanonicalUrlAndLeadImage() throws IOException {
        JResult story = new HtmlFetcher().fetchAndExtractHtml(base + "/story", 5000, false);
        assertTrue(story.isArticle());
        assertEquals(TITLE, story.getTitle());
        assertEquals(base + "/stories/night-trains", story.getCanonicalUrl());
        assertEquals(base + "/img/lead.png", story.getImageUrl());
        // The URL asked for is kept beside the canonical one.
        assertEquals(base + "/story", story.getOriginalUrl());

        // A link list fails the article test, and so do eight paragraphs made only of links and a
        // real article body of just two paragraphs.
        assertFalse(new HtmlFetcher().fetchAndExtractHtml(base + "/links", 5000, false).isArticle());
        String linkText = "<p><a href=\"/a\">A list of links that is as long as a paragraph would be, and longer still</a></p>";
        assertFalse(extract("/link-paragraphs", "<html><body><div>" + linkText + linkText + linkText + linkText + linkText
                + linkText + linkText + linkText + "</div></body></html>").isArticle());
        assertFalse(extract("/short", "<html><body><article>" + PARAGRAPH + PARAGRAPH + "</article></body></html>").isArticle());

        // With no canonical link, og:url is used. The first image, relative to the page, resolves
        // against base and also appears in the formatted HTML.
        JResult plain = extract("/plain", "<html><head><meta property=\"og:url\" content=\"/og\"></head><body><div class=\"entry\">"
                + PARAGRAPH + "<img src=\"pics/first.png\">" + PARAGRAPH + PARAGRAPH + PARAGRAPH + PARAGRAPH + "</div></body></html>");
        assertEquals(base + "/og", plain.getCanonicalUrl());
        assertEquals(base + "/pics/first.png", plain.getImageUrl());
        assertTrue(plain.getFormattedHtml(app.getAssets().open("html/bootstrap.html")).contains("<img src=\"" + base + "/pics/first.png\">"));

        // With no canonical link, og data or image, both come back null and the formatted page has
        // no lead image element.
        JResult bare = extract("/bare", "<html><body><p>Nothing here.</p></body></html>");
        assertNull(bare.getCanonicalUrl());
        assertNull(bare.getImageUrl());
        assertFalse(bare.getFormattedHtml(app.getAssets().open("html/bootstrap.html")).contains("id=\"lead_image\""));
    }

    @Test
    public void fetcherDecodesThePageCharsetAndFailsOnErrors() throws IOException {
        // No Content-Type header is sent, so the charset can come only from the meta tag.
        server.createContext("/latin", exchange -> {
            byte[] body = ("<html><head><meta charset=\"ISO-8859-1\"><title>Caf\u00e9</title></head></html>").getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        JResult latin = new HtmlFetcher().fetchAndExtractHtml(base + "/latin", 5000, true);
        assertEquals("Caf\u00e9", latin.getTitle());
        // A 404 ends in an IOException instead of an empty result.
        try {
            new HtmlFetcher().fetchAndExtractHtml(base + "/gone", 5000, false);
            throw new AssertionError("a 404 must fail");
        } catch (IOException expected) {
        }
    }
}
