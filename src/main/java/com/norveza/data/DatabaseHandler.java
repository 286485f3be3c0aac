/*
 * Stores browsing history and saved items in one SQLite database, shared through a single
 * process-wide instance. History rows are inserted with a millisecond timestamp and read back as a
 * day-sectioned list of ListRow entries. Saved items are converted to and from rows by SavedItem,
 * which reads columns by position, so the column order here is part of that contract. Most
 * saved-item removals only set isDeleted, which the listing and lookup queries filter out, and
 * they delete archive files on disk right away; deleteSavedItem instead removes the row outright.
 * Each method that touches the database closes it in a finally block before returning.
 */
package com.norveza.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.norveza.analytics.AppSettings;
import com.norveza.LinkInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DatabaseHandler extends SQLiteOpenHelper {

    // database version
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "norveza";

    // table names
    static final String HISTORY = "history";
    static final String SAVED_ITEMS = "saved_items";

    // column names
    static final String KEY_ID = "id";
    static final String KEY_REMOTE_ID = "remoteId";
    static final String KEY_TITLE = "title";
    static final String KEY_HOST_NAME = "hostName";
    static final String KEY_URL = "url";
    static final String KEY_THUMBNAIL_URL = "thumbnailUrl";
    static final String KEY_WEB_ARCHIVE_PATH = "webArchivePath";
    static final String KEY_ARCHIVE_FORMAT = "archiveFormat";
    static final String KEY_IS_ARTICLE = "isArticle";
    static final String KEY_IS_SAVED_OFFLINE = "isSavedOffline";
    static final String KEY_IS_ARCHIVED = "isArchived";
    static final String KEY_IS_DELETED = "isDeleted";
    /**
     * Both tables name this column createdAt, but history stores milliseconds (addHistory uses
     * currentTimeMillis) and saved items store seconds (SavedItem.toContentValues divides by
     * 1000).
     */
    static final String KEY_HISTORY_CREATED_AT = "createdAt";
    static final String KEY_ITEM_CREATED_AT = "createdAt";

    // create statement for table 'history'
    private static final String CREATE_HISTORY =
            "CREATE TABLE " + HISTORY + "(" +
                    "id"           + " INTEGER PRIMARY KEY," +
                    "url"          + " TEXT," +
                    "title"        + " TEXT," +
                    "thumbnailUrl" + " TEXT," +
                    "createdAt"    + " INTEGER"
                    + ")";

    // create statement for table 'saved_items'
    private static final String CREATE_SAVED_ITEMS =
            "CREATE TABLE " + SAVED_ITEMS + "(" +
                    "id"             + " INTEGER PRIMARY KEY," +
                    "title"          + " TEXT," +
                    "hostName"       + " TEXT," +
                    "url"            + " TEXT," +
                    "thumbnailUrl"   + " TEXT," +
                    "webArchivePath" + " TEXT," +
                    "archiveFormat"  + " TEXT," +
                    "isArticle"      + " BOOLEAN," +
                    "isSavedOffline" + " BOOLEAN," +
                    "isArchived"     + " BOOLEAN," +
                    "createdAt"      + " INTEGER," +
                    "remoteId"       + " INTEGER DEFAULT -1," +
                    "isDeleted"      + " BOOLEAN DEFAULT 0"
                    + ")";

    // create statement for table 'saved_items' as version 2 made it; step 3 adds remoteId and
    // isDeleted
    private static final String CREATE_SAVED_ITEMS_2 =
            "CREATE TABLE " + SAVED_ITEMS + "(" +
                    "id"             + " INTEGER PRIMARY KEY," +
                    "title"          + " TEXT," +
                    "hostName"       + " TEXT," +
                    "url"            + " TEXT," +
                    "thumbnailUrl"   + " TEXT," +
                    "webArchivePath" + " TEXT," +
                    "archiveFormat"  + " TEXT," +
                    "isArticle"      + " BOOLEAN," +
                    "isSavedOffline" + " BOOLEAN," +
                    "isArchived"     + " BOOLEAN," +
                    "createdAt"      + " INTEGER"
                    + ")";

    // upgrade statements
    private static final String UPGRADE_2_HISTORY =
            "ALTER TABLE " + HISTORY + " ADD COLUMN thumbnailUrl TEXT";
    /**
     * ADD COLUMN appends at the end, so an upgraded saved_items table has remoteId and isDeleted
     * at positions 11 and 12. That is the same order CREATE_SAVED_ITEMS gives and
     * SavedItem.fromCursor reads.
     */
    private static final String UPGRADE_3_SAVED_ITEMS =
            "ALTER TABLE " + SAVED_ITEMS + " ADD COLUMN remoteId INTEGER DEFAULT -1";
    private static final String UPGRADE_3_SAVED_ITEMS_1 =
            "ALTER TABLE " + SAVED_ITEMS + " ADD COLUMN isDeleted BOOLEAN DEFAULT 0";
    /**
     * History rows that existed before this step get no createdAt value; getHistory files rows
     * without a positive createdAt under Earlier.
     */
    private static final String UPGRADE_4_HISTORY =
            "ALTER TABLE " + HISTORY + " ADD COLUMN createdAt INTEGER";

    // Singleton Pattern
    private static DatabaseHandler instance;
    /**
     * Creates the shared handler on the first call and returns it; synchronized so two threads
     * cannot both create one. Only the first caller's context is kept, as its application context,
     * so later context arguments are ignored.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHandler(context.getApplicationContext());
        return instance;
    }
    /**
     * The stored context is needed later for the private archive directory in deleteArchiveFiles
     * and for the Play services and login checks in getSavedItemsWithCards.
     */
    private DatabaseHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Runs only when the database does not exist yet and creates both tables at the full
        // current schema, so no upgrade step runs on a fresh install.
        db.execSQL(CREATE_HISTORY);
        db.execSQL(CREATE_SAVED_ITEMS);
        Log.d("dh", "creating db");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("dh", "upgrading db");

        // Applies every step after oldVersion up to newVersion in order, so a version 1 database
        // opened at version 4 runs cases 2, 3 and 4, while a version 3 database runs only case 4.
        // A version with no case does nothing.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 2:
                    db.execSQL(UPGRADE_2_HISTORY);
                    db.execSQL(CREATE_SAVED_ITEMS_2);
                    break;
                case 3:
                    db.execSQL(UPGRADE_3_SAVED_ITEMS);
                    db.execSQL(UPGRADE_3_SAVED_ITEMS_1);
                    break;
                case 4:
                    db.execSQL(UPGRADE_4_HISTORY);
                    break;
            }
        }
    }

    /**
     * Static, so every caller shares it for the life of the process; it holds the URL of the last
     * history insert and is set only when that insert does not throw.
     */
    private static String lastSavedUrl;
    private Context context;

    /**
     * Returns the new row id, or -1 when the URL equals the last inserted one or the insert
     * throws. Only back-to-back repeats are skipped: visiting A, A, B, A stores A, B, A.
     */
    public final long addHistory(LinkInfo link) {
        long id;
        if (!link.getUrl().equals(lastSavedUrl)) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_URL, link.getUrl());
                values.put(KEY_TITLE, link.getTitle());
                values.put(KEY_THUMBNAIL_URL, link.getImageUrl());
                values.put(KEY_HISTORY_CREATED_AT, System.currentTimeMillis());
                id = db.insert(HISTORY, null, values);
                lastSavedUrl = link.getUrl();
            } catch (Exception e) {
                id = -1;
                Log.e("DatabaseHandler", "db error", e);
            } finally {
                db.close();
            }
            return id;
        }
        return -1;
    }

    /**
     * Builds the history newest first, grouped by day. For two rows from today and one from
     * yesterday it gives LABEL Today, TOP, BOTTOM, LABEL Yesterday, BOTTOM, and because there are
     * fewer than four rows an INTRO_CARD is then put in front. A section with a single row ends as
     * BOTTOM only, because its TOP is overwritten when the section closes.
     */
    public final List<ListRow> getHistory() {

        SQLiteDatabase db = this.getReadableDatabase();
        List<ListRow> items = new ArrayList<ListRow>();

        try {

            // Descending order keeps each day's rows together, which the section logic relies on.
            // Rows without a positive createdAt sort after all the others, so Earlier comes last.
            Cursor cursor = db.rawQuery("SELECT * FROM " + HISTORY + " ORDER BY " + KEY_HISTORY_CREATED_AT + " DESC", null);

            String oldSection = null;
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by position in CREATE_HISTORY order: 0 id, 1 url, 2 title,
                    // 3 thumbnailUrl, 4 createdAt.
                    PageInfo page = new PageInfo(cursor.getString(1), cursor.getString(2));
                    page.setThumbnailUrl(cursor.getString(3));

                    String section;
                    long createdAt = cursor.getLong(4);
                    // A createdAt of zero or less skips the date arithmetic and goes into the
                    // single Earlier section.
                    if (createdAt > 0) {
                        Date pastDate = new Date(createdAt);
                        Calendar today = Calendar.getInstance();
                        Calendar yesterday = Calendar.getInstance();
                        yesterday.add(Calendar.DAY_OF_YEAR, -1);
                        Calendar past = Calendar.getInstance();
                        past.setTime(pastDate);
                        int todayDay = today.get(Calendar.DAY_OF_YEAR);
                        int todayYear = today.get(Calendar.YEAR);
                        int pastDay = past.get(Calendar.DAY_OF_YEAR);
                        int pastYear = past.get(Calendar.YEAR);
                        // Days are compared by year and day of year in the default time zone.
                        // Yesterday is found by subtracting one day, so on day 1 of a year it is
                        // matched against the last day of the previous year.
                        if (todayYear == pastYear && todayDay == pastDay) {
                            section = "Today";
                        } else if (yesterday.get(Calendar.YEAR) == pastYear && yesterday.get(Calendar.DAY_OF_YEAR) == pastDay) {
                            section = "Yesterday";
                        } else {
                            // Any older day becomes its own section, labelled with the full date
                            // in the default locale's format.
                            section = DateFormat.getDateInstance(DateFormat.FULL).format(new Date(createdAt));
                        }
                    } else {
                        section = "Earlier";
                    }

                    // A section starts whenever this row's label differs from the previous row's;
                    // the first row always starts one because oldSection is still null.
                    if (oldSection == null || !oldSection.equals(section)) {
                        // new section: close the previous one
                        if (!items.isEmpty()) {
                            // The previous section's last row is re-marked SECTION_BOTTOM,
                            // replacing the TOP or ITEM type it was added with.
                            items.get(items.size() - 1).setType(RowType.SECTION_BOTTOM);
                        }
                        // add section start
                        items.add(new ListRow(-1, new PageInfo(null, section), -1, RowType.SECTION_LABEL));
                        items.add(new ListRow(cursor.getInt(0), page, createdAt, RowType.SECTION_TOP));

                    } else {
                        items.add(new ListRow(cursor.getInt(0), page, createdAt, RowType.SECTION_ITEM));
                    }

                    oldSection = section;

                } while (cursor.moveToNext());
            }

            if (!items.isEmpty()) {
                // The loop closes a section only when a new one starts, so the final section is
                // closed here.
                items.get(items.size() - 1).setType(RowType.SECTION_BOTTOM);
            }

            // The intro card is prepended when there are fewer than four history rows, counting
            // table rows rather than list rows; with no history the list holds only the intro
            // card.
            if (cursor.getCount() < 4)
                items.add(0, new ListRow(-1, null, -1L, RowType.INTRO_CARD));

            cursor.close();

        } catch (Exception e) {
            // On failure the rows built so far are returned, so a caller can get a partial list
            // rather than an exception.
            Crashlytics.getInstance().core.logException(e);
            Log.e("DatabaseHandler", "db error", e);
        } finally {
            db.close();
        }

        return items;
    }

    public final boolean clearHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            // The where clause 1 is true for every row, so all history is removed inside one
            // transaction.
            db.delete(HISTORY, "1", null);
            db.setTransactionSuccessful();
            db.endTransaction();
            return true;
        } catch (Exception e) {
            Log.d("DatabaseHandler", "db error", e);
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Returns true whenever nothing throws, even if no row had this id; since the id is an int,
     * the concatenated SQL can hold only digits and a sign.
     */
    public final boolean deleteHistory(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(HISTORY, KEY_ID + " = " + id, null);
            return true;
        } catch (Exception e) {
            Log.d("DatabaseHandler", "db error", e);
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Returns the number of history rows, or -1 if the query throws.
     */
    public final int getHistoryCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
        String countQuery = "SELECT COUNT(*) FROM " + HISTORY;
        Cursor cursor = db.rawQuery(countQuery, null);

            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (Exception e) {
            Log.d("DatabaseHandler", "db error", e);
            return -1;
        } finally {
            db.close();
        }
    }

    /**
     * Counts every saved_items row, including those marked isDeleted that the listing queries
     * leave out; returns -1 if the query throws.
     */
    public final int getSavedItemCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            String countQuery = "SELECT COUNT(*) FROM " + SAVED_ITEMS;
            Cursor cursor = db.rawQuery(countQuery, null);

            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count;
        } catch (Exception e) {
            Log.d("DatabaseHandler", "db error", e);
            return -1;
        } finally {
            db.close();
        }
    }

    public final SavedItem insertSavedItem(SavedItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Writes the generated row id back into the item and returns the same object; insert
            // reports a failed insert as -1, which then becomes the id. null is returned only when
            // an exception escapes.
            item.setId((int) db.insert(SAVED_ITEMS, null, item.toContentValues()));
            return item;
        } catch (Exception e) {
            Log.e("DatabaseHandler", "db error", e);
            return null;
        } finally {
            db.close();
        }
    }

    /**
     * Writes only the fields the item has set, so a null field leaves its column as stored.
     * Archive path and format are written together, and so are url and host name, which are both
     * skipped when the URL does not parse. isArticle is written only when true, so this method
     * never changes it to false; isSavedOffline is always written and isArchived is always reset
     * to false.
     */
    public final void updateSavedItem(SavedItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            if (item.getWebArchivePath() != null) {
                values.put(KEY_ARCHIVE_FORMAT, item.getArchiveFormat());
                values.put(KEY_WEB_ARCHIVE_PATH, item.getWebArchivePath());
            }
            if (item.getTitle() != null) {
                values.put(KEY_TITLE, item.getTitle());
            }
            if (item.getUrl() != null) {
                try {
                    values.put(KEY_HOST_NAME, new URL(item.getUrl()).getHost());
                    values.put(KEY_URL, item.getUrl());
                } catch (MalformedURLException e) {}
            }
            if (item.getThumbnailUrl() != null) {
                values.put(KEY_THUMBNAIL_URL, item.getThumbnailUrl());
            }
            if (item.isArticle()) {
                values.put(KEY_IS_ARTICLE, item.isArticle());
            }
            values.put(KEY_IS_SAVED_OFFLINE, item.isSavedOffline());
            values.put(KEY_IS_ARCHIVED, false);

            // Rows are matched by id; with no match nothing changes, and failures are only logged,
            // so callers get no signal either way.
            db.update(SAVED_ITEMS, values, KEY_ID + "=?", new String[] {String.valueOf(item.getId())});
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DatabaseHandler", "Saved item cannot be updated", e);
        } finally {
            db.close();
        }
    }

    /**
     * The id -1 marks "not found": loadSavedState replaces it only when a non-deleted row with
     * this URL exists.
     */
    public final boolean isSaved(String articleUrl) {
        SavedItem savedItem = new SavedItem();
        savedItem.setId(-1);
        savedItem.setUrl(articleUrl);

        savedItem = loadSavedState(savedItem);
        // Check the ID
        return savedItem.getId() != -1;
    }

    /**
     * Copies id and isSavedOffline from the first non-deleted row the query returns for the item's
     * URL and returns the same object; with no match the item comes back unchanged. The text '0'
     * matches the stored integer 0 because a BOOLEAN column has numeric affinity.
     */
    public final synchronized SavedItem loadSavedState(SavedItem item) {
        String selectQuery = "SELECT id,isSavedOffline FROM " + SAVED_ITEMS +
                " where url=? and isDeleted='0'";
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // String.valueOf turns a null URL into the text "null", so a missing URL is looked up
            // as that string.
            Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(item.getUrl())});
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                item.setId(cursor.getInt(0));
                item.setSavedOffline(cursor.getInt(1) == 1);
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("DatabaseHandler", "error", e);
        } finally {
            db.close();
        }

        return item;
    }

    /**
     * Marks every row with this URL as deleted, including rows already marked, and deletes the
     * archive files named by the first matching row. Returns true when at least one row matched,
     * and false when none did or a step threw.
     */
    public final boolean deleteSavedItemByUrl(String url) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT webArchivePath FROM " + SAVED_ITEMS +
                    " where url=?", new String[] {String.valueOf(url)});

            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    // delete web archive file
                    String webArchivePath = cursor.getString(0);
                    if (webArchivePath != null && !webArchivePath.isEmpty())
                        deleteArchiveFiles(webArchivePath);

                    ContentValues values = new ContentValues();
                    values.put(KEY_IS_DELETED, 1);

                    db.update(SAVED_ITEMS, values, "url=?", new String[] {String.valueOf(url)});
                    cursor.close();
                    return true;
                }
            }

            cursor.close();
        } catch (Exception e) {
            Log.d("DatabaseHandler", "db error", e);
        } finally {
            db.close();
        }
        return false;
    }

    public final boolean deleteSavedItem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes the row itself rather than marking it, and leaves any archive files on disk;
            // returns true even when no row had this id.
            db.delete(SAVED_ITEMS, KEY_ID + " = '" + id + "'", null);
            return true;
        } catch (Exception e) {
            Log.d("DatabaseHandler", "db error", e);
            return false;
        } finally {
            db.close();
        }
    }

    /**
     * Marks each item's row deleted by id inside one transaction and removes its archive files as
     * it goes. File removal is not part of the transaction, so files deleted before an update
     * throws stay deleted and false is returned. An empty list commits nothing and returns true.
     */
    public final boolean deleteSavedItems(List<SavedItem> savedItems) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.beginTransaction();
            for (SavedItem savedItem : savedItems) {
                String webArchivePath = savedItem.getWebArchivePath();
                if (webArchivePath != null && !webArchivePath.isEmpty())
                    deleteArchiveFiles(webArchivePath);

                ContentValues values = new ContentValues();
                values.put(KEY_IS_DELETED, 1);

                db.update(SAVED_ITEMS, values, "id=?", new String[] {String.valueOf(savedItem.getId())});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            Log.d("DatabaseHandler", "db error", e);
            return false;
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Deletes the archive file at path, then the folder named after that file's name under the
     * app's private saved_articles/img directory: for path /x/y/page that is
     * saved_articles/img/page. Only the folder's direct entries are deleted, so a non-empty
     * subfolder keeps the folder from being removed.
     */
    private void deleteArchiveFiles(String path) {
        File file = new File(path);
        String fileName = file.getName();
        if (file.exists()) file.delete();

        path = context.getDir("saved_articles", Context.MODE_PRIVATE).getAbsolutePath() +
                "/img/" + fileName;
        File dir = new File(path);

        if (dir.exists() && dir.isDirectory()) {
            if (dir.list().length == 0) {
                // dir is empty, deleting
                dir.delete();
            } else {
                String[] files = dir.list();
                for (String tmpFile : files) {
                    new File(dir, tmpFile).delete();
                }
                // The folder is listed again after its entries are deleted and removed only if it
                // is now empty.
                if (dir.list().length == 0) {
                    dir.delete();
                }
            }
        }
    }

    /**
     * Returns all articles which haven't been saved for offline usage.
     *
     * @return A list of all saved items which haven't been saved for offline usage yet
     */
    public final List<SavedItem> getUnsavedArticles() {
        List<SavedItem> articles = new ArrayList<SavedItem>();

        // The quoted '1' and '0' compare equal to the stored integers because these BOOLEAN
        // columns have numeric affinity.
        String selectQuery = "SELECT * FROM " + SAVED_ITEMS +
                " WHERE " + KEY_IS_ARTICLE + "='1' AND " + KEY_IS_SAVED_OFFLINE + "='0' AND " +
                KEY_IS_DELETED + "='0'" +
                "ORDER BY " + KEY_ITEM_CREATED_AT + " DESC";
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    articles.add(SavedItem.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("DatabaseHandler", "db error", e);
        } finally {
            db.close();
        }
        return articles;
    }

    /**
     * Returns the archived, non-deleted saved items, newest first.
     */
    public final List<SavedItem> getArchivedItems() {
        // Unlike the other readers this has no catch block, so a query failure reaches the caller
        // after the database is closed.
        List<SavedItem> items = new ArrayList<SavedItem>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + SAVED_ITEMS + " WHERE " + KEY_IS_ARCHIVED +
                    "=? AND " + KEY_IS_DELETED + "=? ORDER BY " + KEY_ITEM_CREATED_AT + " DESC", new String[] {"1", "0"});
            // A new cursor sits before the first row, so moveToNext visits every row; an empty
            // result gives an empty list.
            while (cursor.moveToNext()) {
                items.add(SavedItem.fromCursor(cursor));
            }
            cursor.close();
        } finally {
            db.close();
        }
        return items;
    }

    /**
     * Placeholder items come first, on the first page (offset 0) only: an "intro_card" item when
     * there are no saved rows, then a "cloud_sync" item when Play services report SUCCESS and the
     * isUserLoggedIn check is false. Stored rows follow, newest first, at most limit of them (-1
     * for all) from offset on. Placeholders have only their url set.
     */
    public final List<SavedItem> getSavedItemsWithCards(int limit, int offset) {
        // Placeholders are not counted against limit, so a first page can hold up to limit plus
        // two items. With offset 0, no stored rows, Play services available and no login the
        // result is exactly intro_card then cloud_sync; with five stored rows and the same checks
        // it is cloud_sync then the five rows.
        List<SavedItem> items = new ArrayList<SavedItem>();

        String selectQuery = "SELECT * FROM " + SAVED_ITEMS + " WHERE " +
                KEY_IS_DELETED + "='0'" +
                " ORDER BY " + KEY_ITEM_CREATED_AT + " DESC LIMIT ? OFFSET ?";
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(limit), String.valueOf(offset)});

            boolean empty = false;
            // empty reflects only this page, so an offset past the last row returns an empty list
            // with no placeholders.
            if (!cursor.moveToFirst())
                empty = true;

            if (empty && offset == 0) {
                SavedItem itm = new SavedItem();
                itm.setUrl("intro_card");
                items.add(itm);
            }

            boolean gpAvailable = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;

            // if google play services available
            if (offset == 0 && gpAvailable && !AppSettings.isUserLoggedIn(context)) {
                SavedItem itm = new SavedItem();
                itm.setUrl("cloud_sync");
                items.add(itm);
            }

            if (!empty) {
                do {
                    items.add(SavedItem.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            // On failure whatever was added so far is returned, possibly only placeholders.
            Log.d("DatabaseHandler", "db error", e);
        } finally {
            db.close();
        }
        return items;
    }
}
