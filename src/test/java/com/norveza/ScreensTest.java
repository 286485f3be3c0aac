/*
 * Exercises the main screen, its History, Saved and Settings tabs, the share-sheet save activity,
 * the saved-items content provider and the database rules behind them, all under Robolectric. Each
 * test starts from setUp, which resets process state through AppTestSupport, takes the
 * DatabaseHandler for the application and marks the app past its first run; the test that clears
 * the prefs file shows that without this step the launch goes to the tutorial. Tests seed data
 * straight into the database, launch or drive the UI, then read results back from adapters,
 * started intents, dialogs, toasts and the database. Because launch idles the main looper, posted
 * work such as list loads finishes before the assertions run.
 */
package com.norveza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import com.norveza.data.DatabaseHandler;
import com.norveza.data.ListRow;
import com.norveza.data.RowType;
import com.norveza.data.SavedItem;
import com.norveza.provider.NorvezaContentProvider;
import com.norveza.provider.SavedItemsTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Main screen, Saved and History tabs, the share-sheet save and the saved-items provider. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    /**
     * Taken in setUp after freshProcess; tests read and write the database through it directly,
     * without going through any screen.
     */
    private DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppTestSupport.freshProcess();
        db = DatabaseHandler.getInstance(app);
        AppTestSupport.pastFirstRun(app);
    }

    /**
     * Runs every main-looper task due within one second of fake time, so posted work such as list
     * reloads and broadcast handling completes before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Forces the intent's component to MainActivity, so callers can pass a bare action intent as
     * startTabRule does, runs create, start and resume through setup, and idles so the start tab
     * and its lists are settled.
     */
    private MainActivity launch(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                intent.setClass(app, MainActivity.class)).setup().get();
        idle();
        return a;
    }

    private MainActivity launch() {
        return launch(AppTestSupport.launcher(app));
    }

    /**
     * Returns the item that insertSavedItem hands back, which databaseRules later looks for in the
     * loaded list.
     */
    private SavedItem save(String url, String title) {
        SavedItem item = new SavedItem();
        item.setUrl(url);
        item.setTitle(title);
        return db.insertSavedItem(item);
    }

    /**
     * Inserts a row straight into the history table with a chosen createdAt, so a test can place
     * entries under Today or Earlier; the raw insert does not go through db.addHistory and so not
     * through its repeat-URL check.
     */
    private void addHistory(String url, String title, long createdAt) {
        ContentValues v = new ContentValues();
        v.put("url", url);
        v.put("title", title);
        v.put("createdAt", createdAt);
        db.getWritableDatabase().insert("history", null, v);
    }

    /**
     * Returns the first attached fragment of the requested type; throws AssertionError naming the
     * type, so a tab that is not attached fails the test clearly.
     */
    private static <T extends Fragment> T page(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Removes and returns the next activity start recorded for the application, or null; each call
     * consumes one start, so calls must follow the order in which starts happened.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent shared(Intent started) {
        // A chooser carries the ACTION_SEND intent inside.
        return Intent.ACTION_CHOOSER.equals(started.getAction())
                ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
    }

    /**
     * Linear scan over adapter positions by URL, returning -1 when absent, so tests can find a row
     * wherever cards are placed ahead of it or assert that an item is gone.
     */
    private static int indexOf(SavedItemsAdapter adapter, String url) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (url.equals(adapter.getItem(i).getUrl())) return i;
        }
        return -1;
    }

    // The launcher start shows the toolbar and the three tabs; a new library opens History.
    @Test
    public void openAppShowsToolbarAndBottomNavigation() {
        MainActivity a = launch();
        assertTrue(a.getSupportActionBar() != null && a.findViewById(R.id.toolbar).isShown());
        assertEquals(3, a.bottomNav.getMenu().size());
        assertEquals("History", a.bottomNav.getMenu().getItem(0).getTitle().toString());
        assertEquals("Saved", a.bottomNav.getMenu().getItem(1).getTitle().toString());
        assertEquals("Settings", a.bottomNav.getMenu().getItem(2).getTitle().toString());
        // Index 0 is History: with nothing saved and no history the start-tab rule picks it.
        assertEquals(0, a.viewPager.getCurrentItem());
        assertFalse(a.isFinishing());
    }

    // A user who never opened a link is sent to the tutorial.
    @Test
    public void newUserIsSentToTheTutorial() {
        // Clearing the whole prefs file undoes pastFirstRun, so MainActivity starts
        // TutorialActivity and finishes itself.
        app.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity a = launch();
        assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void bottomNavigationSwitchesTabs() {
        MainActivity a = launch();
        // Clicking each item's view moves the pager in menu order: Settings to page 2, Saved to 1,
        // History to 0.
        a.bottomNav.findViewById(R.id.action_settings).performClick();
        assertEquals(2, a.viewPager.getCurrentItem());
        a.bottomNav.findViewById(R.id.action_saved).performClick();
        assertEquals(1, a.viewPager.getCurrentItem());
        a.bottomNav.findViewById(R.id.action_history).performClick();
        assertEquals(0, a.viewPager.getCurrentItem());
    }

    // Rows, tap to open (bubble or offline reader), share.
    @Test
    public void savedTabListsOpensAndSharesItems() {
        // A plain link with a thumbnail, expected to show both the not_offline marker and the
        // icon.
        SavedItem story = new SavedItem();
        story.setUrl("http://127.0.0.1:1/news/story");
        story.setTitle("A story");
        story.setThumbnailUrl("http://127.0.0.1:1/thumb.png");
        db.insertSavedItem(story);
        // An article saved offline, expected to hide not_offline and to open in the reader from
        // its archive path.
        SavedItem archived = new SavedItem();
        archived.setUrl("http://127.0.0.1:1/long-read");
        archived.setTitle("Long read");
        archived.setArticle(true);
        archived.setSavedOffline(true);
        // No file is written at this path; only the path string is compared in the reader intent.
        archived.setWebArchivePath(app.getFilesDir() + "/1");
        db.insertSavedItem(archived);

        MainActivity a = launch();
        // With saved items present the start-tab rule opens Saved instead of History.
        assertEquals(1, a.viewPager.getCurrentItem());
        SavedItemsFragment f = page(a, SavedItemsFragment.class);
        int pos = indexOf(f.adapter, "http://127.0.0.1:1/news/story");
        View row = f.adapter.getView(pos, null, f.listView);
        assertEquals("A story", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.detail)).getText().toString().startsWith("127.0.0.1 | "));
        assertEquals(View.VISIBLE, row.findViewById(R.id.not_offline).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, f.adapter.getView(indexOf(f.adapter, archived.getUrl()), null, f.listView)
                .findViewById(R.id.not_offline).getVisibility());

        // performItemClick takes a list position that counts header views while the adapter index
        // does not, so the header count is added to each adapter index.
        int headers = f.listView.getHeaderViewsCount();
        f.listView.performItemClick(row, pos + headers, pos);
        Intent open = nextStarted();
        assertEquals(OpenLinkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/news/story", open.getDataString());
        assertTrue(open.getBooleanExtra("norveza", false));

        int arch = indexOf(f.adapter, archived.getUrl());
        // The offline article starts ReadingModeActivity instead of OpenLinkActivity, passing its
        // archive path and title as extras; a null view is enough for the click.
        f.listView.performItemClick(null, arch + headers, arch);
        Intent read = nextStarted();
        assertEquals(ReadingModeActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(archived.getWebArchivePath(), read.getStringExtra("webArchivePath"));
        assertEquals("Long read", read.getStringExtra("originalTitle"));

        // The share button on the same row starts a send whose text contains the item's URL.
        row.findViewById(R.id.share).performClick();
        Intent send = shared(nextStarted());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:1/news/story"));
    }

    // Intro card when empty, unsave with the bookmark icon, pull to refresh, broadcast reload.
    @Test
    public void savedTabUnsavesAndReloads() {
        // Launched with an empty database, so the Saved list holds only cards: intro_card at 0 and
        // the CloudSyncCard at 1.
        MainActivity a = launch();
        SavedItemsFragment f = page(a, SavedItemsFragment.class);
        assertEquals("intro_card", f.adapter.getItem(0).getUrl());
        View card = f.adapter.getView(0, null, f.listView);
        assertEquals(app.getString(R.string.save_articles),
                ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals("cloud_sync", f.adapter.getItem(1).getUrl());
        assertTrue(f.adapter.getView(1, null, f.listView) instanceof CloudSyncCard);

        // A direct insert does not update the list; onRefresh reloads it, and once one item exists
        // the intro card is gone.
        save("http://127.0.0.1:1/a", "A");
        f.onRefresh();
        int pos = indexOf(f.adapter, "http://127.0.0.1:1/a");
        assertTrue(pos >= 0);
        assertEquals(-1, indexOf(f.adapter, "intro_card"));

        // A is unsaved from its row, B is inserted directly, then the refreshArticleList broadcast
        // reloads the list: B present proves the reload, A absent and not saved proves the unsave.
        f.adapter.getView(pos, null, f.listView).findViewById(R.id.unsave).performClick();
        save("http://127.0.0.1:1/b", "B");
        app.sendBroadcast(new Intent("refreshArticleList"));
        // The broadcast is handled on the main looper, so idle before reading the adapter.
        idle();
        assertTrue(indexOf(f.adapter, "http://127.0.0.1:1/b") >= 0);
        assertEquals(-1, indexOf(f.adapter, "http://127.0.0.1:1/a"));
        assertFalse(db.isSaved("http://127.0.0.1:1/a"));
    }

    // A page opened in the bubble lands in history, which opens, shares, deletes and clears.
    @Test
    public void historyRecordsOpensSharesDeletesAndClears() {
        // A NorvezaView given a page URL and then a title through its chrome client records that
        // page in history, as the rows below show.
        NorvezaView view = new NorvezaView(app, null);
        view.setPageUrl("http://127.0.0.1:1/page");
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        chrome.onReceivedTitle(view, "A page");
        // createdAt 0 puts this entry in the Earlier section.
        addHistory("http://127.0.0.1:1/old", "Old page", 0);

        MainActivity a = launch();
        HistoryFragment f = page(a, HistoryFragment.class);
        // Rows are the HowToCard intro (fewer than 4 entries), the Today label, A page, the
        // Earlier label and Old page, 5 in all.
        List<ListRow> rows = rowsOf(f.adapter);
        assertEquals(RowType.INTRO_CARD, rows.get(0).getType());
        assertTrue(f.adapter.getView(0, null, f.listView) instanceof HowToCard);
        assertEquals("Today", rows.get(1).getPage().getTitle());
        assertEquals("A page", rows.get(2).getPage().getTitle());
        assertEquals("Earlier", rows.get(3).getPage().getTitle());
        assertEquals(5, rows.size());

        int headers = f.listView.getHeaderViewsCount();
        // Adapter index 2 is the A page row; tapping it opens the URL in OpenLinkActivity.
        f.listView.performItemClick(null, 2 + headers, 0);
        idle();
        Intent open = nextStarted();
        assertEquals(OpenLinkActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/page", open.getDataString());

        // A long press opens an options dialog whose share_item row shares the page URL.
        f.listView.getOnItemLongClickListener().onItemLongClick(f.listView, null, 2 + headers, 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.findViewById(R.id.share_item).performClick();
        assertTrue(shared(nextStarted()).getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1:1/page"));

        f.listView.getOnItemLongClickListener().onItemLongClick(f.listView, null, 2 + headers, 0);
        // Deleting A page leaves one history entry, so the adapter drops to 3 rows: intro card,
        // Earlier label and Old page.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete_item).performClick();
        assertEquals(1, db.getHistoryCount());
        assertEquals(3, f.adapter.getCount());

        // An entry timed now lands at row 2 under the Today label after onRefresh.
        addHistory("http://127.0.0.1:1/new", "New page", System.currentTimeMillis());
        f.onRefresh();
        assertEquals("New page", rowsOf(f.adapter).get(2).getPage().getTitle());

        // Clear-all asks for confirmation; the positive button empties history, the list keeps
        // only the intro card and a toast reports history_cleared.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_clearall));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getHistoryCount());
        assertEquals(1, f.adapter.getCount());
        assertEquals(app.getString(R.string.history_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingAnEmptyHistoryOnlySaysSo() {
        // With no history, and the dialog record reset after launch, clear-all opens no
        // confirmation dialog and only toasts already_cleared.
        HistoryFragment f = page(launch(), HistoryFragment.class);
        ShadowAlertDialog.reset();
        f.onOptionsItemSelected(new RoboMenuItem(R.id.action_clearall));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(app.getString(R.string.already_cleared), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Copies the adapter rows into a list so tests can index row types and titles.
     */
    private static List<ListRow> rowsOf(HistoryAdapter adapter) {
        List<ListRow> rows = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getItem(i));
        return rows;
    }

    // The first URL of shared text is saved; sharing it again updates it.
    @Test
    public void shareSheetSavesFirstUrlThenReportsAlreadySaved() {
        // The text holds two URLs; only the first, query string included, is saved.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,
                "Look: http://127.0.0.1:1/story?id=3 and also http://127.0.0.1:1/other");
        // create alone is enough: the activity saves, toasts saving_for_later and finishes during
        // onCreate.
        AddToNorvezaActivity first = Robolectric.buildActivity(AddToNorvezaActivity.class, send).create().get();
        assertTrue(first.isFinishing());
        assertEquals(app.getString(R.string.saving_for_later), ShadowToast.getTextOfLatestToast());
        assertTrue(db.isSaved("http://127.0.0.1:1/story?id=3"));
        assertFalse(db.isSaved("http://127.0.0.1:1/other"));

        // The same text a second time toasts already_saved and leaves one saved item.
        Robolectric.buildActivity(AddToNorvezaActivity.class, send).create();
        assertEquals(app.getString(R.string.already_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getSavedItemCount());
    }

    // Text without a URL saves nothing, shows nothing and closes.
    @Test
    public void shareSheetIgnoresTextWithoutUrl() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "just some words, no link");
        // No URL in the text: the activity finishes with no toast and nothing stored.
        assertTrue(Robolectric.buildActivity(AddToNorvezaActivity.class, send).create().get().isFinishing());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, db.getSavedItemCount());
    }

    // The provider answers the sync adapter's calls on /items and /items/#.
    @Test
    public void providerAnswersSyncAdapterCalls() throws Exception {
        // Registers the provider under its authority so the resolver can hand out a client for it.
        Robolectric.setupContentProvider(NorvezaContentProvider.class, "com.norveza.saveditems");
        ContentProviderClient provider = app.getContentResolver()
                .acquireContentProviderClient("com.norveza.saveditems");
        SavedItem remote = new SavedItem();
        remote.setUrl("http://127.0.0.1:1/remote");
        remote.setRemoteId(42);
        SavedItem local = new SavedItem();
        local.setUrl("http://127.0.0.1:1/local");
        // bulkInsert returns the number of rows stored: one item carries a remote id of 42, the
        // other none.
        assertEquals(2, provider.bulkInsert(SavedItemsTable.ITEMS_URI,
                new ContentValues[] {remote.toContentValues(), local.toContentValues()}));

        Cursor c = provider.query(SavedItemsTable.ITEMS_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        int localId = -1;
        // The local row is picked out by SavedItem equality against the object that was inserted;
        // its id then builds the single-item URI.
        while (c.moveToNext()) {
            SavedItem row = SavedItem.fromCursor(c);
            if (row.equals(local)) localId = row.getId();
        }
        c.close();

        ContentValues v = new ContentValues();
        v.put("remoteId", 7);
        // An update on the collection URI with a url selection changes exactly one row; the read
        // through items/<id> confirms remoteId is now 7.
        assertEquals(1, provider.update(SavedItemsTable.ITEMS_URI, v, "url=?", new String[] {local.getUrl()}));
        Uri one = ContentUris.withAppendedId(SavedItemsTable.ITEMS_URI, localId);
        c = provider.query(one, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(7, SavedItem.fromCursor(c).getRemoteId());
        c.close();

        // Deleting by item URI removes one row, leaving only the remote item.
        assertEquals(1, provider.delete(one, null, null));
        c = provider.query(SavedItemsTable.ITEMS_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        assertEquals(remote.getUrl(), SavedItem.fromCursor(c).getUrl());
        c.close();
        provider.close();
    }

    // Start-tab rule: History when nothing is saved and history is short, with openHistory, or
    // from the shortcut; otherwise Saved.
    @Test
    public void startTabRule() {
        // Four history entries and nothing saved: history is no longer short, so a plain launch
        // opens Saved (1), while the openHistory extra opens History (0).
        for (int i = 0; i < 4; i++) addHistory("http://127.0.0.1:1/" + i, "P" + i, 1000L * i);
        assertEquals(1, launch().viewPager.getCurrentItem());
        assertEquals(0, launch(new Intent(Intent.ACTION_MAIN).putExtra("openHistory", true)).viewPager.getCurrentItem());
        // With history cleared and one item saved, a plain launch still opens Saved, and the
        // SHORTCUT_HISTORY action opens History.
        db.clearHistory();
        save("http://127.0.0.1:1/s", "S");
        assertEquals(1, launch().viewPager.getCurrentItem());
        assertEquals(0, launch(new Intent("com.norveza.action.SHORTCUT_HISTORY")).viewPager.getCurrentItem());
    }

    // Provider URIs: unknown paths are refused, and the two item URIs have their MIME types.
    @Test
    public void providerUriRules() {
        NorvezaContentProvider p = Robolectric.setupContentProvider(NorvezaContentProvider.class, "com.norveza.saveditems");
        // The collection URI reports the dir MIME type and a numeric item URI the item type.
        assertEquals("vnd.android.cursor.dir/com.norveza.saveditems_items", p.getType(SavedItemsTable.ITEMS_URI));
        assertEquals("vnd.android.cursor.item/com.norveza.saveditems_items",
                p.getType(Uri.parse("content://com.norveza.saveditems/items/3")));
        // A non-numeric id and an unknown path both make query throw IllegalArgumentException;
        // reaching the AssertionError means nothing was thrown.
        for (String bad : new String[] {"content://com.norveza.saveditems/items/x", "content://com.norveza.saveditems/other"}) {
            try {
                p.query(Uri.parse(bad), null, null, null, null);
                throw new AssertionError(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // insert is refused on an item URI, so rows can be added only through the collection
            // URI.
            p.insert(Uri.parse("content://com.norveza.saveditems/items/3"), new ContentValues());
            throw new AssertionError("insert by id");
        } catch (IllegalArgumentException expected) {
        }
    }

    // Database rules: history groups by day with an intro row below 4 entries; a repeat of the
    // last URL is not stored again; soft-deleted items leave the list; the sync card shows only
    // while signed out.
    @Test
    public void databaseRules() {
        // Two entries now and one at createdAt 0 make 3, below 4, so getHistory begins with the
        // intro card.
        long now = System.currentTimeMillis();
        addHistory("http://127.0.0.1:1/t1", "T1", now);
        addHistory("http://127.0.0.1:1/t2", "T2", now - 1);
        addHistory("http://127.0.0.1:1/e", "E", 0);
        List<ListRow> rows = db.getHistory();
        assertEquals(RowType.INTRO_CARD, rows.get(0).getType());
        // Then the Today label, T1 as SECTION_TOP and T2 as SECTION_BOTTOM, the Earlier label, and
        // E alone as SECTION_BOTTOM: a section's last entry is the bottom one even when it is also
        // its first.
        assertEquals(RowType.SECTION_LABEL, rows.get(1).getType());
        assertEquals(RowType.SECTION_TOP, rows.get(2).getType());
        assertEquals(RowType.SECTION_BOTTOM, rows.get(3).getType());
        assertEquals("Earlier", rows.get(4).getPage().getTitle());
        assertEquals(RowType.SECTION_BOTTOM, rows.get(5).getType());
        // A fourth entry drops the intro card, so the list starts at the Today label.
        addHistory("http://127.0.0.1:1/t3", "T3", now - 2);
        assertEquals(RowType.SECTION_LABEL, db.getHistory().get(0).getType());

        LinkInfo link = new LinkInfo();
        link.setUrl("http://127.0.0.1:1/same");
        // db.addHistory returns a positive value for a new row and -1 when the same URL is added
        // straight after.
        assertTrue(db.addHistory(link) > 0);
        assertEquals(-1, db.addHistory(link));

        SavedItem gone = save("http://127.0.0.1:1/gone", "Gone");
        // While signed out, the list starts with the cloud_sync card and includes the new item.
        List<SavedItem> items = db.getSavedItemsWithCards(-1, 0);
        assertEquals("cloud_sync", items.get(0).getUrl());
        assertTrue(items.contains(gone));
        db.deleteSavedItems(java.util.Collections.singletonList(gone));
        assertFalse(db.isSaved(gone.getUrl()));
        // With user_logged_in set the sync card is left out, and since the only item was deleted
        // only intro_card remains.
        app.getSharedPreferences("NorvezaPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("user_logged_in", true).commit();
        items = db.getSavedItemsWithCards(-1, 0);
        assertEquals(1, items.size());
        assertEquals("intro_card", items.get(0).getUrl());
    }

    // A version-1 database (history without thumbnails or times, no saved items) upgrades; saved
    // items load page by page, the cards on the first page only; a set keeps one item per URL.
    @Test
    public void databaseUpgradesFromVersion1AndPagesSavedItems() {
        // Writes a version-1 database file under the name norveza; getHistoryCount then opens it
        // through the handler, and the old row is still counted after the upgrade.
        File file = app.getDatabasePath("norveza");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY, url TEXT, title TEXT)");
        old.execSQL("INSERT INTO history(url, title) VALUES ('http://127.0.0.1:1/h', 'H')");
        old.setVersion(1);
        old.close();
        assertEquals(1, db.getHistoryCount());

        // Three items with createdAt 1000, 1001 and 1002.
        for (int i = 0; i < 3; i++) {
            SavedItem item = new SavedItem();
            item.setUrl("http://127.0.0.1:1/" + i);
            item.setCreatedAt(1000 + i);
            db.insertSavedItem(item);
        }
        // Page size 2 from offset 0 gives the cloud_sync card plus the two newest items, 1002 then
        // 1001, so 3 entries with URL /1 at index 2.
        List<SavedItem> first = db.getSavedItemsWithCards(2, 0);
        assertEquals(3, first.size());
        assertEquals("cloud_sync", first.get(0).getUrl());
        assertEquals("http://127.0.0.1:1/1", first.get(2).getUrl());
        // Offset 2 returns only the oldest item, /0, and no cards.
        List<SavedItem> second = db.getSavedItemsWithCards(2, 2);
        assertEquals(1, second.size());
        assertEquals("http://127.0.0.1:1/0", second.get(0).getUrl());

        // Loading the first page again and adding it to the set adds nothing, so each reloaded
        // item, card included, equals and hashes like its earlier copy.
        Set<SavedItem> seen = new HashSet<SavedItem>(first);
        seen.addAll(db.getSavedItemsWithCards(2, 0));
        assertEquals(3, seen.size());
    }
}
