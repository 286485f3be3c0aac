/*
 * Tests the expanded bubble's panel under Robolectric: each test opens one link in a bubble
 * through BubbleTestSupport, taps it open, then acts on the panel's toolbar, popups and dialogs.
 * It checks what the ShadowWebView recorded (loads, scripts, history calls), what the clipboard,
 * toasts and started intents hold, and which downloads were queued. openAndExpand must run first,
 * since it sets controller, panel and page, which the helpers read.
 */
package com.norveza;

import static com.norveza.BubbleTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PatternMatcher;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

/** The bubble's panel; a test plays the WebView's part by calling its clients as Android would. */
@RunWith(RobolectricTestRunner.class)
public class BubblePanelTest {
    // Nothing listens on port 1: a page saver or reader that really fetches fails at once.
    private static final String A = "http://127.0.0.1:1/a", B = "http://127.0.0.1:1/b";

    /**
     * JUnit makes a new instance per test, so each test gets its own support object.
     */
    private final BubbleTestSupport bubble = new BubbleTestSupport();
    private ViewController controller;
    private ContentView panel;
    private NorvezaView page;
    /**
     * Set by the JsResult callbacks in the dialog test, so the test can read what the page script
     * would receive.
     */
    private String answer;

    /**
     * Runs before every test: statics from an earlier test or test class would otherwise hold the
     * app and clients of a previous run.
     */
    @Before
    public void freshProcess() throws Exception {
        AppTestSupport.freshProcess();
    }

    /** A link opened in web mode from another app, then the bubble tapped open. */
    private void openAndExpand(String url) {
        // Start flag 0 is a plain first delivery; webMode makes the page load the link itself
        // rather than its reader form, which the toolbar test relies on.
        bubble.send(bubble.link(url).putExtra("webMode", true), 0);
        idle(600);
        controller = bubble.controller();
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms later at the same point make a tap on the bubble, which expands
        // the panel.
        controller.getFlingView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        controller.getFlingView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);
        panel = controller.getContentView();
        // Only this first head's view is watched through web(); tabs opened later are read through
        // loaded.
        page = controller.getCurrentHead().getNorvezaView();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    private ShadowWebView web() {
        return shadowOf(page);
    }

    private void prefs(String key, String value) {
        // commit writes at once, so a value set before openAndExpand is already there when the
        // bubble reads it.
        bubble.app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    private View option(int id) {
        // Every call opens the options popup again and searches the newest popup window, so a view
        // taken from an earlier popup is not the one now shown.
        panel.findViewById(R.id.link_options).performClick();
        return shadowOf(bubble.app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private void toasted(int id) {
        // Only the latest toast is compared; earlier toasts in the same test go unchecked.
        assertEquals(bubble.app.getString(id), ShadowToast.getTextOfLatestToast());
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) bubble.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads item 0 of the primary clip; with nothing copied getPrimaryClip is null and this
        // throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The next activity started, unwrapped from a chooser. */
    private Intent started() {
        // getNextStartedActivity removes the intent it returns, so each call sees the next start;
        // a chooser is unwrapped through EXTRA_INTENT so shares and direct starts compare alike.
        Intent i = shadowOf(bubble.app).getNextStartedActivity();
        assertNotNull(i);
        return Intent.ACTION_CHOOSER.equals(i.getAction()) ? (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    private static String reader(String url) {
        // Uri.encode escapes ':' as %3A and '/' as %2F, so the page address stays one query value.
        return "norveza://reader?url=" + Uri.encode(url);
    }

    private String script() {
        // Only the last script evaluated is kept, so each check must follow the action that ran
        // it.
        return web().getLastEvaluatedJavascript();
    }

    private DownloadManager downloads() {
        return (DownloadManager) bubble.app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Long presses return true and toast a hint; the reader button loads the reader form of A and
     * shows the web button, and the web button loads A itself and shows the reader button again.
     */
    @Test
    public void toolbarSwitchesWebAndReaderModeAndLongPressHints() {
        openAndExpand(A);
        View read = panel.findViewById(R.id.read_mode), webMode = panel.findViewById(R.id.browser_mode);
        assertTrue(read.performLongClick());
        toasted(R.string.open_article_mode);
        read.performClick();
        assertEquals(reader(A), web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, webMode.getVisibility());
        assertTrue(webMode.performLongClick());
        toasted(R.string.open_web_mode);
        webMode.performClick();
        assertEquals(A, web().getLastLoadedUrl());
        assertEquals(View.VISIBLE, read.getVisibility());
    }

    @Test
    public void webOptionsActOnTheCurrentPage() {
        prefs("default_browser_package", "org.browser");
        openAndExpand(A);
        // With one page and no history, forward is disabled.
        assertFalse(option(R.id.go_forward).isEnabled());
        option(R.id.go_forward).performClick(); // closes the popup
        web().pushEntryToHistory(A); // the user followed a link to B, then went back
        web().pushEntryToHistory(B);
        // After two entries and goBack the current entry is A and B lies ahead, so forward is
        // enabled.
        page.goBack();
        assertTrue(option(R.id.go_forward).isEnabled());
        option(R.id.go_forward).performClick();
        // The forward step makes B the current entry, which is why the agent switch below reloads
        // B.
        assertEquals(1, web().getGoForwardInvocations());
        option(R.id.reload_link).performClick();
        assertEquals(1, web().getReloadInvocations());
        option(R.id.copy_link).performClick();
        assertEquals(A, clip());
        toasted(R.string.link_copied);
        assertEquals(View.GONE, option(R.id.report_issue).getVisibility());

        TextView agent = (TextView) option(R.id.user_agent);
        assertEquals(bubble.app.getString(R.string.useragent_desktop), agent.getText().toString());
        agent.performClick();
        // The item first offers the desktop agent; choosing it sets an agent string holding X11
        // and relabels the item to offer mobile.
        assertTrue(page.getSettings().getUserAgentString().contains("X11"));
        assertEquals(B, web().getLastLoadedUrl()); // reloaded for the new agent
        assertEquals(bubble.app.getString(R.string.useragent_mobile), ((TextView) option(R.id.user_agent)).getText().toString());
        // Clicking the held view a second time switches back to the mobile agent.
        agent.performClick();
        assertFalse(page.getSettings().getUserAgentString().contains("X11"));

        option(R.id.share_norveza).performClick(); // save for later
        // The saved entry is keyed by the page's current url.
        assertTrue(DatabaseHandler.getInstance(bubble.app).isSaved(page.getPageUrl()));
        toasted(R.string.saving_for_later);
        option(R.id.open_in_browser).performClick();
        Intent browser = started();
        assertEquals(Uri.parse(B), browser.getData());
        // The package comes from default_browser_package, stored before the panel opened.
        assertEquals("org.browser", browser.getPackage());
        idle(600); // the tab is closed: it was the last one
        assertTrue(shadowOf(bubble.service()).isStoppedBySelf());
    }

    @Test
    public void readerOptionsSetThemeFontAndSize() {
        openAndExpand(A);
        panel.findViewById(R.id.read_mode).performClick();
        // In reader mode the agent item is hidden; the reader options item opens a second popup,
        // which getLatestPopupWindow then returns.
        assertEquals(View.GONE, option(R.id.user_agent).getVisibility());
        shadowOf(bubble.app).getLatestPopupWindow().getContentView().findViewById(R.id.reader_options).performClick();
        View reader = shadowOf(bubble.app).getLatestPopupWindow().getContentView();
        // ids and calls pair by index, so both arrays must keep the same length and order; each
        // click must evaluate window.SF.<call>; as its own script.
        int[] ids = {R.id.bg_light, R.id.bg_sepia, R.id.bg_darkgrey, R.id.bg_dark, R.id.font_serif, R.id.font_sans_serif,
                R.id.font_increase, R.id.font_decrease};
        String[] calls = {"setTheme('light')", "setTheme('sepia')", "setTheme('darkgrey')", "setTheme('dark')",
                "setFont('serif')", "setFont('Clear Sans')", "increaseFontSize()", "decreaseFontSize()"};
        for (int i = 0; i < ids.length; i++) {
            reader.findViewById(ids[i]).performClick();
            assertEquals("window.SF." + calls[i] + ";", script());
        }
    }

    @Test
    public void toolbarBookmarkSavesAndUnsavesAndSharesThePage() {
        final String url = A + "?saved";
        openAndExpand(url);
        View save = panel.findViewById(R.id.read_later);
        assertTrue(save.performLongClick());
        toasted(R.string.read_later);
        // The same button toggles: the first click saves and toasts saving_for_later, the second
        // unsaves and toasts unsaved.
        save.performClick();
        assertTrue(DatabaseHandler.getInstance(bubble.app).isSaved(url));
        toasted(R.string.saving_for_later);
        save.performClick();
        assertFalse(DatabaseHandler.getInstance(bubble.app).isSaved(url));
        toasted(R.string.unsaved);

        panel.findViewById(R.id.share_options).performClick();
        // Sharing starts a chooser whose wrapped intent carries the url as text, and the panel
        // collapses.
        assertEquals(url, started().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, panel.getVisibility());
    }

    /** Plays the WebView: it answers requestFocusNodeHref by filling in the message and sending it. */
    private AlertDialog longPress(String url, String image) {
        page.performLongClick();
        // The message must come from the handler AppSettings gives for this context; a null url or
        // src means the press hit no link or no image.
        Message href = AppSettings.getLinkHandler(page.getContext()).obtainMessage();
        href.getData().putString("url", url);
        href.getData().putString("src", image);
        href.sendToTarget();
        // idle lets the handler run before the dialog is looked up; the latest dialog must be
        // showing, so a press that opened nothing fails here.
        idle(10);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(options.isShowing());
        return options;
    }

    private String loaded(int tab) {
        // Index 0 is the first tab; tabs opened from the long-press options are appended after it.
        return shadowOf(controller.getLinkHeadsView().getHeads().get(tab).getNorvezaView()).getLastLoadedUrl();
    }

    @Test
    public void longPressOnALinkOrImageOffersItsActions() {
        final String img = "http://127.0.0.1:1/i.png";
        openAndExpand(A);
        // Link-only press: the image save item is hidden, and copying closes the dialog.
        AlertDialog options = longPress(B, null);
        assertEquals(View.GONE, options.findViewById(R.id.save_image).getVisibility());
        options.findViewById(R.id.copy_link).performClick();
        assertEquals(B, clip());
        assertFalse(options.isShowing());
        longPress(B, null).findViewById(R.id.open_new_tab).performClick();
        assertEquals(reader(B), loaded(1)); // the default mode detects articles
        longPress(B, null).findViewById(R.id.open_link).performClick();
        assertEquals(reader(B), web().getLastLoadedUrl());

        // Image-only press: the copy link item is hidden, and the image opens as it is, not in
        // reader form, both in place and as a third tab.
        options = longPress(null, img);
        assertEquals(View.GONE, options.findViewById(R.id.copy_link).getVisibility());
        options.findViewById(R.id.copy_image_url).performClick();
        assertEquals(img, clip());
        longPress(null, img).findViewById(R.id.open_image).performClick();
        assertEquals(img, web().getLastLoadedUrl());
        longPress(null, img).findViewById(R.id.open_image_new_tab).performClick();
        assertEquals(img, loaded(2));
        // Saving the image needs the storage permission; with it the image url becomes the first
        // download request.
        shadowOf(bubble.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(null, img).findViewById(R.id.save_image).performClick();
        assertEquals(Uri.parse(img), shadowOf(shadowOf(downloads()).getRequest(0)).getUri());

        // With both a link and an image under the press, sharing sends the link.
        longPress(B, img).findViewById(R.id.share_link).performClick();
        assertEquals(B, started().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void selectedTextIsCopiedOrSharedThroughThePageBridge() {
        openAndExpand(A);
        View toolbar = panel.findViewById(R.id.menu_bar), selection = panel.findViewById(R.id.context_menu_bar);
        // startActionMode swaps the toolbar for the selection bar until the mode finishes.
        ActionMode mode = page.startActionMode(null);
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, selection.getVisibility());
        // The page bridge registered under FLNX; calling textSelected on it gives the reply the
        // page script sends after a copy or share request.
        WebJavascriptBridge flnx = (WebJavascriptBridge) web().getJavascriptInterface("FLNX");

        panel.findViewById(R.id.copy_text).performClick();
        // Copy first runs a page script that includes removeAllRanges; the text reaches the
        // clipboard only through the bridge callback.
        assertTrue(script().contains("removeAllRanges"));
        flnx.textSelected("picked words", 11); // the page script answers
        assertEquals("picked words", clip());
        toasted(R.string.text_copied);
        panel.findViewById(R.id.share_text).performClick();
        flnx.textSelected("shared words", 12);
        // Copy takes effect at once, but the share intent is only seen after idling.
        idle(10);
        assertEquals("shared words", started().getStringExtra(Intent.EXTRA_TEXT));
        mode.finish();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.GONE, selection.getVisibility());
    }

    /**
     * Presses a button on the newest dialog and idles so its handler has run; returns the dialog
     * so the caller can see whether it closed.
     */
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
        // onJsAlert returns true, so the app shows the dialog itself; OK confirms the result, and
        // the callback sees getResult true.
        assertTrue(chrome.onJsAlert(page, A, "Hello", new JsResult(r -> answer = "alert " + r.getResult())));
        assertEquals("Hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(click(DialogInterface.BUTTON_POSITIVE).isShowing());
        assertEquals("alert true", answer);
        JsResult confirm = new JsResult(r -> answer = "confirm");
        // Cancel on a confirm cancels the JsResult; cancelling the dialog by Back or an outside
        // touch does too, checked next with a fresh result.
        chrome.onJsConfirm(page, A, "Sure?", confirm);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
        confirm = new JsResult(r -> answer = "confirm");
        chrome.onJsConfirm(page, A, "Sure?", confirm);
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back or a touch outside
        idle(10);
        assertTrue(((ShadowJsResult) Shadow.extract(confirm)).wasCancelled());
        // The prompt's field starts with the default value, and OK returns the edited text through
        // getStringResult.
        chrome.onJsPrompt(page, A, "Name?", "Ann", new JsPromptResult(r -> answer = ((JsPromptResult) r).getStringResult()));
        EditText input = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.input);
        assertEquals("Ann", input.getText().toString());
        input.setText("Bea");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Bea", answer);

        WebView.WebViewTransport transport = page.new WebViewTransport();
        // The message carries the transport as its obj on a main-looper handler; the client must
        // put the new tab's view in the transport and send it, and the new head becomes current.
        assertTrue(chrome.onCreateWindow(page, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertEquals(2, controller.getLinkHeadsView().getHeadCount());
        assertEquals(controller.getCurrentHead().getNorvezaView(), transport.getWebView());
        assertEquals(transport.getWebView(), panel.webView); // the panel's options act on the new tab
        // Closing the new window's view removes its head once idled and makes the first page
        // current again.
        chrome.onCloseWindow(transport.getWebView());
        idle(600);
        assertEquals(1, controller.getLinkHeadsView().getHeadCount());
        assertEquals(page, controller.getCurrentHead().getNorvezaView());
    }

    @Test
    public void downloadAsksFirstThenGoesToTheDownloadManager() {
        openAndExpand(A);
        // An APK download warns first; declining queues no request.
        web().getDownloadListener().onDownloadStart(A + ".apk", "UA", null, "application/vnd.android.package-archive", 10);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("might harm"));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        web().getDownloadListener().onDownloadStart(A + ".pdf", "UA", null, "application/pdf", 10);
        // The file name in the question is taken from the url, here a.pdf.
        assertEquals("Do you want to download a.pdf ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        // Without the storage permission the screen that asks for it opens instead.
        assertEquals(RequestPermissionsActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        shadowOf(bubble.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same answer queues the pdf as request 0 and toasts.
        web().getDownloadListener().onDownloadStart(A + ".pdf", "UA", null, "application/pdf", 10);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse(A + ".pdf"), shadowOf(shadowOf(downloads()).getRequest(0)).getUri());
        toasted(R.string.downloading_file);
    }

    /**
     * Registers an activity in the shadow package manager with an http VIEW filter in the
     * BROWSABLE and DEFAULT categories; with a host it matches only that host and paths starting
     * with /item, and with a null host it matches every http link, as a browser does.
     */
    private void installApp(String pkg, String host) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(bubble.app.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        if (host != null) {
            filter.addDataAuthority(host, null);
            filter.addDataPath("/item", PatternMatcher.PATTERN_PREFIX);
        }
        shadowOf(bubble.app.getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void mailPhoneIntentAppAndStoreLinksLeaveTheBubble() {
        openAndExpand(A);
        WebViewClient client = web().getWebViewClient();
        // Each url that leaves the bubble makes shouldOverrideUrlLoading return true and starts an
        // activity instead of loading; the panel collapses as the mail app opens.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:ann@example.com?subject=Hi"));
        Intent mail = started();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto address ends up as the first entry of EXTRA_EMAIL.
        assertEquals("ann@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        // An intent url is parsed into its package and gets the BROWSABLE category.
        assertTrue(client.shouldOverrideUrlLoading(page, "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end"));
        Intent scan = started();
        assertEquals("com.example.scan", scan.getPackage());
        assertTrue(scan.hasCategory(Intent.CATEGORY_BROWSABLE));
        installApp("com.example.app", "app.example.com");
        // A link claimed by an installed app's own filter goes out with webMode set.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://app.example.com/item/1"));
        assertTrue(started().getBooleanExtra("webMode", false));
        // For an android-app link whose package is not installed, the store page for that package
        // opens.
        assertTrue(client.shouldOverrideUrlLoading(page, "android-app://com.example.missing/https/example.com/x"));
        assertEquals(Uri.parse("market://details?id=com.example.missing"), started().getData());
    }

    @Test
    public void browsersThatClaimEveryLinkLeavePagesInTheBubble() {
        // A filter with no host claims every http link, so this app looks like a browser.
        installApp("org.browser", null);
        openAndExpand(A);
        WebViewClient client = web().getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(page, B)); // web mode: the page follows the link
        panel.findViewById(R.id.read_mode).performClick();
        assertTrue(client.shouldOverrideUrlLoading(page, B)); // an article's link opens in the link's mode
        assertEquals(reader(B), web().getLastLoadedUrl());
        // Nothing was started, so the browser-like app did not take the link.
        assertNull(shadowOf(bubble.app).getNextStartedActivity());
    }

    @Test
    public void javascriptSettingHoldsForWebPagesOnly() {
        // javascript_enabled false holds for web pages: onPageStarted turns scripts off for A but
        // on again for its reader form.
        bubble.app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("javascript_enabled", false).commit();
        openAndExpand(A);
        web().getWebViewClient().onPageStarted(page, A, null);
        assertFalse(page.getSettings().getJavaScriptEnabled());
        panel.findViewById(R.id.read_mode).performClick();
        web().getWebViewClient().onPageStarted(page, reader(A), null);
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void backClosesAnOpenPopupBeforeGoingBackInThePage() {
        openAndExpand(A);
        web().setCanGoBack(true);
        // Opens the options popup and leaves it showing.
        option(R.id.copy_link);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(page.onKeyUp(KeyEvent.KEYCODE_BACK, back)); // the focused page hands Back on
        assertFalse(shadowOf(bubble.app).getLatestPopupWindow().isShowing());
        assertEquals(0, web().getGoBackInvocations());
        // With the popup gone, the next Back goes back in the page history once and leaves the
        // panel open.
        page.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web().getGoBackInvocations());
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void selectDropDownOffersTheDefaultBrowser() throws InterruptedException {
        prefs("default_browser_package", "org.browser");
        prefs("default_browser_name", "Browser");
        openAndExpand(A);
        // onPageFinished injects a script that reports taps on a select to FLNX.onDropDownClicked.
        web().getWebViewClient().onPageFinished(page, A);
        assertTrue(script().contains("FLNX.onDropDownClicked()"));
        // a tap on the select, which page script reports on the bridge's own thread
        Thread bridge = new Thread(((WebJavascriptBridge) web().getJavascriptInterface("FLNX"))::onDropDownClicked);
        bridge.start();
        // join makes sure the call has returned before idle runs the work it left.
        bridge.join();
        idle(10);
        View bar = null;
        // The last window holding an action button is the bar; if none was added bar stays null
        // and the next line throws.
        for (View w : bubble.windows()) {
            bar = w.findViewById(R.id.action_btn) != null ? w : bar;
        }
        assertEquals(bubble.app.getString(R.string.dropdown_warning, "Browser"),
                ((TextView) bar.findViewById(R.id.message)).getText().toString());
        // The action opens the current page in the default browser and removes the bar's window.
        bar.findViewById(R.id.action_btn).performClick();
        idle(10);
        Intent browser = started();
        assertEquals(Uri.parse(A), browser.getData());
        assertEquals("org.browser", browser.getPackage());
        assertFalse(bubble.windows().contains(bar));
    }
}
