package com.norveza;

import static com.norveza.BubbleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ActionMode;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.norveza.analytics.AppSettings;
import com.norveza.data.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BubblePanelTest {
    // Nothing listens on port 1: a page saver or reader that really fetches fails at once.
    private static final String A = "http://127.0.0.1:1/a", B = "http://127.0.0.1:1/b";

    private final BubbleTestSupport bubble = new BubbleTestSupport();
    private ViewController controller;
    private ContentView panel;
    private NorvezaView page;

    /**
     * The page clients and the link handler are static and keep the first context for the life of
     * the process; a test starts as a fresh process does.
     */
    @Before
    public void freshProcess() throws Exception {
        for (String name : new String[] {"webClient", "chromeClient", "downloadHandler"}) {
            java.lang.reflect.Field f = NorvezaView.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field handler = AppSettings.class.getDeclaredField("linkHandler");
        handler.setAccessible(true);
        handler.set(null, null);
    }

    /** A link opened in web mode from another app, then the bubble tapped open. */
    private void openAndExpand(String url) {
        bubble.send(bubble.link(url).putExtra("webMode", true), 0);
        idle(600);
        controller = bubble.controller();
        View fling = controller.getFlingView();
        long t = android.os.SystemClock.uptimeMillis();
        fling.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 5, 5, 0));
        fling.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, 1, 5, 5, 0));
        idle(500);
        panel = controller.getContentView();
        page = controller.getCurrentHead().getNorvezaView();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    private ShadowWebView web() {
        return shadowOf(page);
    }

    private View option(int id) {
        panel.findViewById(R.id.link_options).performClick();
        return shadowOf(bubble.app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private String string(int id) {
        return bubble.app.getString(id);
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) bubble.app.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The next activity started, unwrapped from a chooser. */
    private Intent started() {
        Intent i = shadowOf(bubble.app).getNextStartedActivity();
        assertNotNull(i);
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    private String reader(String url) {
        return "norveza://reader?url=" + Uri.encode(url);
    }

    @Test
    public void toolbarSwitchesWebAndReaderModeAndLongPressHints() {
        openAndExpand(A);
        View read = panel.findViewById(R.id.read_mode), webMode = panel.findViewById(R.id.browser_mode);
        assertTrue(read.performLongClick());
        assertEquals(string(R.string.open_article_mode), toast());
        read.performClick();
        assertEquals(reader(A), web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, webMode.getVisibility());
        assertEquals(View.GONE, read.getVisibility());
        assertTrue(webMode.performLongClick());
        assertEquals(string(R.string.open_web_mode), toast());
        webMode.performClick();
        assertEquals(A, web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, read.getVisibility());
    }

    @Test
    public void webOptionsActOnTheCurrentPage() {
        bubble.app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit().putString("default_browser_package", "org.browser").commit();
        openAndExpand(A);
        assertFalse(option(R.id.go_forward).isEnabled());
        option(R.id.go_forward).performClick(); // the popup closes
        web().pushEntryToHistory(A); // the user followed a link to B, then went back
        web().pushEntryToHistory(B);
        page.goBack();
        assertTrue(option(R.id.go_forward).isEnabled());
        option(R.id.go_forward).performClick();
        assertEquals(1, web().getGoForwardInvocations());
        assertEquals(B, page.getOriginalUrl());
        option(R.id.reload_link).performClick();
        assertEquals(1, web().getReloadInvocations());
        option(R.id.copy_link).performClick();
        assertEquals(A, clip());
        assertEquals(string(R.string.link_copied), toast());
        assertEquals(View.GONE, option(R.id.report_issue).getVisibility());

        TextView agent = (TextView) option(R.id.user_agent);
        assertEquals(string(R.string.useragent_desktop), agent.getText().toString());
        agent.performClick();
        assertTrue(page.getSettings().getUserAgentString().contains("X11"));
        assertEquals("desktop", controller.getCurrentHead().getUserAgent());
        assertEquals(string(R.string.useragent_mobile), ((TextView) option(R.id.user_agent)).getText().toString());
        agent.performClick();
        assertEquals("mobile", controller.getCurrentHead().getUserAgent());
        assertFalse(page.getSettings().getUserAgentString().contains("X11"));

        option(R.id.share_norveza).performClick();
        assertEquals(Intent.ACTION_SEND, started().getAction());
        assertEquals(View.GONE, panel.getVisibility());

        option(R.id.open_in_browser).performClick();
        Intent browser = started();
        assertEquals(Uri.parse(B), browser.getData()); // forward went to B
        assertEquals("org.browser", browser.getPackage());
        idle(600);
        assertTrue(shadowOf(bubble.service()).isStoppedBySelf());
    }

    @Test
    public void readerOptionsSetThemeFontAndSize() {
        openAndExpand(A);
        panel.findViewById(R.id.read_mode).performClick();
        assertEquals(View.GONE, option(R.id.user_agent).getVisibility());
        View popup = shadowOf(bubble.app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.reader_options).performClick();
        View reader = shadowOf(bubble.app).getLatestPopupWindow().getContentView();
        int[] themes = {R.id.bg_light, R.id.bg_sepia, R.id.bg_darkgrey, R.id.bg_dark};
        ReaderTheme[] names = {ReaderTheme.LIGHT, ReaderTheme.SEPIA, ReaderTheme.DARK_GREY, ReaderTheme.DARK};
        for (int i = 0; i < themes.length; i++) {
            reader.findViewById(themes[i]).performClick();
            assertEquals("window.SF.setTheme('" + names[i] + "');", web().getLastEvaluatedJavascript());
        }
        reader.findViewById(R.id.font_serif).performClick();
        assertEquals("window.SF.setFont('serif');", web().getLastEvaluatedJavascript());
        reader.findViewById(R.id.font_sans_serif).performClick();
        assertEquals("window.SF.setFont('Clear Sans');", web().getLastEvaluatedJavascript());
        reader.findViewById(R.id.font_increase).performClick();
        assertEquals("window.SF.increaseFontSize();", web().getLastEvaluatedJavascript());
        reader.findViewById(R.id.font_decrease).performClick();
        assertEquals("window.SF.decreaseFontSize();", web().getLastEvaluatedJavascript());

        option(R.id.report_issue).performClick();
        assertEquals(string(R.string.issue_reported), toast());
    }

    @Test
    public void toolbarBookmarkSavesAndUnsavesAndSharesThePage() {
        openAndExpand(A);
        View save = panel.findViewById(R.id.read_later);
        assertTrue(save.performLongClick());
        assertEquals(string(R.string.read_later), toast());
        save.performClick();
        assertTrue(DatabaseHandler.getInstance(bubble.app).isSaved(A));
        assertEquals(string(R.string.saving_for_later), toast());
        save.performClick();
        assertFalse(DatabaseHandler.getInstance(bubble.app).isSaved(A));
        assertEquals(string(R.string.unsaved), toast());

        panel.findViewById(R.id.share_options).performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(A, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Plays the WebView: it answers requestFocusNodeHref by filling in the message and sending it. */
    private AlertDialog longPress(String url, String image) {
        page.performLongClick();
        Message href = AppSettings.getLinkHandler(page.getContext()).obtainMessage();
        href.getData().putString("url", url);
        href.getData().putString("src", image);
        href.sendToTarget();
        idle(10);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(options.isShowing());
        return options;
    }

    @Test
    public void longPressOnALinkOrImageOffersItsActions() {
        final String img = "http://127.0.0.1:1/i.png";
        openAndExpand(A);
        AlertDialog options = longPress(B, null);
        assertEquals(View.GONE, options.findViewById(R.id.save_image).getVisibility());
        options.findViewById(R.id.copy_link).performClick();
        assertEquals(B, clip());
        assertFalse(options.isShowing());
        longPress(B, null).findViewById(R.id.open_new_tab).performClick();
        assertEquals(2, controller.getLinkHeadsView().getHeadCount());
        assertEquals(reader(B), shadowOf(controller.getLinkHeadsView().getHeads().get(1).getNorvezaView()).getLastLoadedUrl());
        longPress(B, null).findViewById(R.id.open_link).performClick();
        assertEquals(reader(B), web().getLastLoadedUrl());

        options = longPress(null, img);
        assertEquals(View.GONE, options.findViewById(R.id.copy_link).getVisibility());
        options.findViewById(R.id.copy_image_url).performClick();
        assertEquals(img, clip());
        longPress(null, img).findViewById(R.id.open_image).performClick();
        assertEquals(img, web().getLastLoadedUrl());
        longPress(null, img).findViewById(R.id.open_image_new_tab).performClick();
        assertEquals(img, shadowOf(controller.getLinkHeadsView().getHeads().get(2).getNorvezaView()).getLastLoadedUrl());
        longPress(null, img).findViewById(R.id.save_image).performClick();
        DownloadManager dm = (DownloadManager) bubble.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(Uri.parse(img), shadowOf(shadowOf(dm).getRequest(0)).getUri());

        longPress(B, img).findViewById(R.id.share_link).performClick();
        assertEquals(B, started().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void selectedTextIsCopiedOrSharedThroughThePageBridge() {
        openAndExpand(A);
        View toolbar = panel.findViewById(R.id.menu_bar), selection = panel.findViewById(R.id.context_menu_bar);
        ActionMode mode = page.startActionMode(null);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, selection.getVisibility());
        WebJavascriptBridge flnx = (WebJavascriptBridge) web().getJavascriptInterface("FLNX");

        panel.findViewById(R.id.copy_text).performClick();
        flnx.textSelected("picked words", 11); // the page script answers
        assertEquals("picked words", clip());
        assertEquals(string(R.string.text_copied), toast());
        assertTrue(web().getLastEvaluatedJavascript().contains("removeAllRanges"));

        panel.findViewById(R.id.share_text).performClick();
        flnx.textSelected("shared words", 12);
        idle(10);
        assertEquals("shared words", started().getStringExtra(Intent.EXTRA_TEXT));
        mode.finish();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.GONE, selection.getVisibility());
    }

    private String answer;

    private AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle(10);
        return dialog;
    }

    @Test
    public void pageDialogsAnswerTheScriptAndWindowOpenAndCloseMakeATab() {
        openAndExpand(A);
        WebChromeClient chrome = web().getWebChromeClient();
        assertTrue(chrome.onJsAlert(page, A, "Hello", new JsResult(r -> answer = "alert " + r.getResult())));
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(click(DialogInterface.BUTTON_POSITIVE).isShowing());
        assertEquals("alert true", answer);
        JsResult confirm = new JsResult(r -> answer = "confirm");
        chrome.onJsConfirm(page, A, "Sure?", confirm);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
        chrome.onJsPrompt(page, A, "Name?", "Ann", new JsPromptResult(r -> answer = ((JsPromptResult) r).getStringResult()));
        EditText input = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input);
        assertEquals("Ann", input.getText().toString());
        input.setText("Bea");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bea", answer);

        WebView.WebViewTransport transport = page.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(page, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertEquals(2, controller.getLinkHeadsView().getHeadCount());
        assertEquals(controller.getCurrentHead().getNorvezaView(), transport.getWebView());
        chrome.onCloseWindow(transport.getWebView());
        idle(600);
        assertEquals(1, controller.getLinkHeadsView().getHeadCount());
        assertEquals(page, controller.getCurrentHead().getNorvezaView());
    }

    @Test
    public void downloadAsksFirstThenGoesToTheDownloadManager() {
        openAndExpand(A);
        DownloadManager dm = (DownloadManager) bubble.app.getSystemService(Context.DOWNLOAD_SERVICE);
        web().getDownloadListener().onDownloadStart("http://127.0.0.1:1/app.apk", "UA", null, "application/vnd.android.package-archive", 10);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("might harm"));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, shadowOf(dm).getRequestCount());
        web().getDownloadListener().onDownloadStart("http://127.0.0.1:1/doc.pdf", "UA", null, "application/pdf", 10);
        assertEquals("Do you want to download doc.pdf ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(Uri.parse("http://127.0.0.1:1/doc.pdf"), shadowOf(shadowOf(dm).getRequest(0)).getUri());
        assertEquals(string(R.string.downloading_file), toast());
    }

    @Test
    public void mailPhoneIntentAppAndStoreLinksLeaveTheBubble() {
        openAndExpand(A);
        WebViewClient client = web().getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:ann@example.com?subject=Hi"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ann@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(client.shouldOverrideUrlLoading(page, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        Intent scan = started();
        assertEquals("com.example.scan", scan.getPackage());
        assertTrue(scan.hasCategory(Intent.CATEGORY_BROWSABLE));

        ComponentName app = new ComponentName("com.example.app", "com.example.app.Main");
        shadowOf(bubble.app.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataAuthority("app.example.com", null);
        filter.addDataPath("/item", android.os.PatternMatcher.PATTERN_PREFIX);
        shadowOf(bubble.app.getPackageManager()).addIntentFilterForActivity(app, filter);
        assertTrue(client.shouldOverrideUrlLoading(page, "http://app.example.com/item/1"));
        assertTrue(started().getBooleanExtra("webMode", false));

        assertTrue(client.shouldOverrideUrlLoading(page, "android-app://com.example.missing/https/example.com/x"));
        assertEquals(Uri.parse("market://details?id=com.example.missing"), started().getData());
        assertFalse(client.shouldOverrideUrlLoading(page, B)); // a plain page stays in the bubble
        assertNull(shadowOf(bubble.app).getNextStartedActivity());
    }

    @Test
    public void selectDropDownOffersTheDefaultBrowser() {
        bubble.app.getSharedPreferences(AppSettings.PREFS_NAME, 0).edit()
                .putString("default_browser_package", "org.browser").putString("default_browser_name", "Browser").commit();
        openAndExpand(A);
        web().getWebViewClient().onPageFinished(page, A);
        assertTrue(web().getLastEvaluatedJavascript().contains("FLNX.onDropDownClicked()"));
        ((WebJavascriptBridge) web().getJavascriptInterface("FLNX")).onDropDownClicked(); // a tap on the select
        View bar = null;
        for (View w : bubble.windows()) {
            if (w.findViewById(R.id.action_btn) != null) bar = w;
        }
        assertEquals(bubble.app.getString(R.string.dropdown_warning, "Browser"),
                ((TextView) bar.findViewById(R.id.message)).getText().toString());
        bar.findViewById(R.id.action_btn).performClick();
        idle(10);
        Intent browser = started();
        assertEquals(Uri.parse(A), browser.getData());
        assertEquals("org.browser", browser.getPackage());
        assertFalse(bubble.windows().contains(bar));
    }
}
