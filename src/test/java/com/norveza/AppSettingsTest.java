/*
 * Robolectric tests that drive the Settings screen and the bubble service together. They check
 * what lands in the preferences file and in the AppSettings statics. Each test calls freshProcess
 * and pastFirstRun, then reloads AppSettings. The usual flow is to open a link in a
 * BubbleTestSupport service, change or read settings, stop the service so it saves, then start
 * another service and check what it loads. The last test checks the time-ago suffix on saved rows.
 */
package com.norveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norveza.analytics.AppSettings;
import com.norveza.data.DatabaseHandler;
import com.norveza.data.SavedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/**
 * The settings and counters that the bubble service keeps in "NorvezaPrefsFile": what the
 * Settings screen writes is what the service loads, the service's save keeps them, the rating
 * prompt's thresholds (its "never again" level: BubbleTest), and the saved rows' time-ago text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.freshProcess();
        prefs = AppTestSupport.pastFirstRun(app);
        // The persisted values live in statics that outlive a test: start from this test's file.
        AppSettings.loadPreferences(app);
    }

    private MainActivity settingsScreen() {
        return AppTestSupport.launchTab(app, R.id.action_settings);
    }

    /** Taps a Settings row that opens a single-choice dialog and picks the given entry. */
    private static void choose(MainActivity a, int row, int which) {
        // Clicks the row, then the chosen item in the newest dialog. The idle call gives the
        // choice's handling time to run before any assertion.
        a.findViewById(row).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        BubbleTestSupport.idle(100);
    }

    @Test
    public void settingsChangedWhileTheBubbleRunsAreWhatItsNextStartLoads() {
        BubbleTestSupport running = new BubbleTestSupport();
        running.open("https://example.com/first");
        // Nothing chosen yet: the Settings screen's defaults.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.close_bubble_size),
                running.controller().getCloseBubble().getBubbleSize());
        assertEquals(1, AppSettings.getBubbleAlignment());
        assertTrue(AppSettings.isJavascriptEnabled());
        assertTrue(AppSettings.isDoubleTapSaveEnabled());
        assertFalse(AppSettings.shouldBackCloseTab());
        assertEquals(ViewMode.AUTO_DETECT, AppSettings.getModeForUrl("https://example.com/"));

        MainActivity a = settingsScreen();
        // Item 2 of bubble size is the large choice, as the close-bubble check after the restart
        // shows. Alignment 0 and back action 1 are likewise read back below.
        choose(a, R.id.bubble_size, 2);
        choose(a, R.id.bubble_alignment, 0);
        choose(a, R.id.back_action, 1);
        // Each click flips a default. Quick read off is stored as default_reader false and makes
        // new URLs open in ViewMode.WEB.
        a.findViewById(R.id.quick_read_mode).performClick();
        a.findViewById(R.id.double_tap_save).performClick();
        a.findViewById(R.id.enable_js).performClick();
        // The toggles take effect at once in the running service.
        assertFalse(AppSettings.isJavascriptEnabled());
        assertFalse(AppSettings.isDoubleTapSaveEnabled());
        assertTrue(AppSettings.shouldBackCloseTab());
        assertEquals(ViewMode.WEB, AppSettings.getModeForUrl("https://example.com/next"));

        // Stopping the service saves its own values only (links opened, where the bubble was
        // left), not over the Settings screen's.
        AppSettings.setBubbleX(40);
        AppSettings.setBubbleY(300);
        running.service().stopNorveza();
        // The defaults in these getInt and getBoolean calls differ from the chosen values, so each
        // check fails if its key was never written.
        assertEquals(2, prefs.getInt("bubble_size", 1));
        assertEquals(0, prefs.getInt("bubble_alignment", 1));
        assertFalse(prefs.getBoolean("javascript_enabled", true));
        assertFalse(prefs.getBoolean("double_tap_save", true));
        assertFalse(prefs.getBoolean("default_reader", true));
        assertEquals(1, prefs.getInt("back_action", 0));
        assertEquals(2, prefs.getInt("total_links_opened", 0));

        // The next start loads them: the close target is the large one.
        BubbleTestSupport next = new BubbleTestSupport();
        next.open("https://example.com/second");
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.close_bubble_size_large),
                next.controller().getCloseBubble().getBubbleSize());
        assertEquals(0, AppSettings.getBubbleAlignment());
        assertFalse(AppSettings.isJavascriptEnabled());
        assertFalse(AppSettings.isDoubleTapSaveEnabled());
        assertTrue(AppSettings.shouldBackCloseTab());
        assertEquals(ViewMode.WEB, AppSettings.getModeForUrl("https://example.com/third"));
        // The bubble comes back where it was left.
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) next.controller().getCurrentHead().getLayoutParams();
        assertEquals(300, at.topMargin);
        assertTrue(AppSettings.isBubbleOnLeft());
    }

    @Test
    public void theFallbackBrowserPickedInSettingsIsStoredAndLoadedByTheBubble() throws Exception {
        // A fake browser activity registered with an http VIEW filter, so the package manager
        // reports it as able to open links.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);

        MainActivity a = settingsScreen();
        a.findViewById(R.id.fallback_browser).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Installed browsers only, this app aside.
        assertEquals(1, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        assertEquals("org.example.browser", prefs.getString("default_browser_package", null));
        // The label is whatever the package manager reports, so only its presence and its display
        // in the row are checked.
        String label = prefs.getString("default_browser_name", "");
        assertFalse(label.isEmpty());
        assertEquals(label, ((TextView) a.findViewById(R.id.fallback_browser_selected)).getText().toString());

        // Opening a link in a new service loads the stored browser into AppSettings.
        new BubbleTestSupport().open("https://example.com/");
        assertEquals("org.example.browser", AppSettings.getDefaultBrowserPackage());
    }

    /** Opens a link with the given lifetime count and level, shows the panel and lets time pass. */
    private AlertDialog promptAfterOpening(int linksOpenedBefore, int level, BubbleTestSupport b) {
        // commit() writes synchronously, so the service opened next reads these values.
        prefs.edit().putInt("total_links_opened", linksOpenedBefore)
                .putInt("rating_prompt_level", level).commit();
        // The newest dialog is noted first. If the newest dialog is the same afterwards, no prompt
        // appeared, and null is returned.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        b.open("https://example.com/" + linksOpenedBefore);
        b.controller().show();
        BubbleTestSupport.idle(2500);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == before ? null : latest;
    }

    private static String secondButton(AlertDialog dialog) {
        // The second button is found by the no_thanks id; its label is what tells the prompt
        // levels apart.
        return ((TextView) dialog.findViewById(R.id.no_thanks)).getText().toString();
    }

    @Test
    public void ratingPromptNeedsMoreThanEightOpensThenOffersMaybeLater() {
        BubbleTestSupport b = new BubbleTestSupport();
        // 7 before + this one = 8 opens: not yet.
        assertEquals(null, promptAfterOpening(7, 0, b));
        b.service().stopNorveza();
        // The -5 default makes the check fail if the level key is missing; 0 means the first
        // prompt level was kept.
        assertEquals(0, prefs.getInt("rating_prompt_level", -5));

        BubbleTestSupport c = new BubbleTestSupport();
        // 8 before plus this open gives 9, the first count past eight.
        AlertDialog prompt = promptAfterOpening(8, 0, c);
        assertTrue(prompt.isShowing());
        assertEquals(app.getString(R.string.may_be_later), secondButton(prompt));
        prompt.findViewById(R.id.no_thanks).performClick();
        assertFalse(prompt.isShowing());
        c.service().stopNorveza();
        // "Maybe later" keeps the prompt for later: level 1 is saved, not "never".
        assertEquals(1, prefs.getInt("rating_prompt_level", -5));
        // The saved count is the 8 preset plus the one open in this service.
        assertEquals(9, prefs.getInt("total_links_opened", 0));

        // At level 1 the next prompt waits for more than 20 opens.
        BubbleTestSupport d = new BubbleTestSupport();
        // 15 before plus one is 16, under the higher bar for level 1, so no prompt appears.
        assertEquals(null, promptAfterOpening(15, 1, d));
    }

    @Test
    public void aPromptDueWhileThePanelIsHiddenIsPutBack() {
        BubbleTestSupport b = new BubbleTestSupport();
        // 30 opens is well past the level-0 threshold, so a prompt is due.
        prefs.edit().putInt("total_links_opened", 30).commit();
        b.open("https://example.com/");
        b.controller().show();
        BubbleTestSupport.idle(300);
        // Hiding before the wait ends means the due prompt finds the panel hidden.
        b.controller().hide();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        BubbleTestSupport.idle(2500);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        b.service().stopNorveza();
        // The level stays 0, so the prompt is still due next time and not spent.
        assertEquals(0, prefs.getInt("rating_prompt_level", -5));
    }

    @Test
    public void savedRowsTellHowLongAgoTheyWereSaved() {
        // In seconds, because createdAt is set in seconds below.
        long now = System.currentTimeMillis() / 1000;
        // One age per unit: 5 s, 1 min, 2 h, 3 days, 45 days and 400 days. Each is expected to
        // round down to the label at the same index.
        long[] ages = {5, 60, 2 * 3600, 3 * 86400, 45 * 86400, 400 * 86400};
        String[] expected = {"a few seconds ago", "1 minute ago", "2 hours ago", "3 days ago",
                "1 month ago", "1 year ago"};
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        MainActivity a = AppTestSupport.launch(app);
        SavedItemsAdapter adapter = new SavedItemsAdapter(a);
        for (int i = 0; i < ages.length; i++) {
            SavedItem item = new SavedItem();
            item.setUrl("https://example.com/" + i);
            item.setTitle("page " + i);
            item.setCreatedAt(now - ages[i]);
            // Rows go through the database and back, so the adapter sees items as the app stores
            // them.
            db.insertSavedItem(item);
        }
        // Reads back all six rows. find picks each one by URL, so the returned order is not relied
        // on.
        List<SavedItem> saved = db.getSavedItemsWithCards(100, 0);
        for (int i = 0; i < ages.length; i++) {
            SavedItem item = find(saved, "https://example.com/" + i);
            adapter.add(item);
            // A fresh FrameLayout as parent and no recycled view, so getView inflates a new row
            // each time.
            View row = adapter.getView(adapter.getCount() - 1, null, new FrameLayout(a));
            String detail = ((TextView) row.findViewById(R.id.detail)).getText().toString();
            // Only the suffix after " | " is checked; on failure the message shows the full detail
            // text.
            assertTrue(detail, detail.endsWith(" | " + expected[i]));
        }
    }

    private static SavedItem find(List<SavedItem> items, String url) {
        for (SavedItem item : items) {
            if (url.equals(item.getUrl())) return item;
        }
        // Failing with the URL names which insert did not come back.
        throw new AssertionError(url + " not saved");
    }
}
