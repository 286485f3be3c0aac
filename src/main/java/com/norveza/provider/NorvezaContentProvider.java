/*
 * Exposes the saved_items SQLite table through the content provider API with two URI shapes: the
 * whole table and one row chosen by its numeric id. Query, insert, update and delete each match
 * the URI first and throw IllegalArgumentException for any other shape. Writes notify observers of
 * the changed URI unless applyBatch is running on the calling thread, in which case one
 * notification on the root URI follows the whole batch. Queries register their cursor for change
 * notifications on the requested URI.
 */
package com.norveza.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.norveza.data.DatabaseHandler;

import java.util.ArrayList;

/**
 * Serves the saved_items table under the com.norveza.saveditems authority. Change notifications are
 * held back while a batch runs on the same thread.
 */
public class NorvezaContentProvider extends ContentProvider {

    /**
     * Unregistered URIs match as NO_MATCH, which falls through to the default branches and is
     * rejected.
     */
    private final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set in onCreate; every method asks it for a readable or writable database on each call
     * instead of keeping one.
     */
    private DatabaseHandler dbHelper = null;

    /**
     * Per-thread flag: applyBatch sets it and super.applyBatch runs the operations on that same
     * thread, so only writes inside that batch skip their own notifications, while callers on
     * other threads still notify.
     */
    private final ThreadLocal<Boolean> batchFlag = new ThreadLocal<Boolean>();

    static {
        // 1: all items, 2: a single item by id
        URI_MATCHER.addURI("com.norveza.saveditems", "items", 1);
        // The "#" wildcard matches digits only, so a path such as items/abc gets NO_MATCH.
        URI_MATCHER.addURI("com.norveza.saveditems", "items/#", 2);
    }

    @Override
    public boolean onCreate() {
        this.dbHelper = DatabaseHandler.getInstance(this.getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String idCondition = null;
        int numRowsAffected = 0;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                numRowsAffected = db.delete("saved_items", selection, selectionArgs);
                break;

            case 2:
                // For items/7 the condition is "id = 7"; a caller selection is joined with AND,
                // and selectionArgs bind only the caller's placeholders.
                idCondition = "id = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    idCondition = idCondition + " AND " + selection;
                }

                numRowsAffected = db.delete("saved_items", idCondition, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Notify any observers of the change in the data set.
        if (numRowsAffected > 0 && !this.isBatchInProgress()) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }

        return numRowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        String returnType;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                // The dir type describes a cursor of many rows and the item type a single row,
                // matching the two URI shapes.
                returnType = "vnd.android.cursor.dir/com.norveza.saveditems_items";
                break;

            case 2:
                returnType = "vnd.android.cursor.item/com.norveza.saveditems_items";
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return returnType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;

        long rowId = 0;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                // Only the whole-table URI accepts inserts; SQLiteDatabase.insert returns -1 on
                // failure, so the rowId > 0 test separates success, which yields items/<rowId>.
                rowId = this.dbHelper.getWritableDatabase().insert("saved_items", null, values);

                if (rowId > 0) {
                    insertUri = ContentUris.withAppendedId(uri, rowId);

                    // Notify any observers of the change in the data set.
                    if (!this.isBatchInProgress()) {
                        this.getContext().getContentResolver().notifyChange(insertUri, null);
                    }
                } else {
                    Log.e("fcp", "Problem while inserting into uri: " + uri);
                }
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI for insertion: " + uri);
        }

        // Null when the insert failed, with only a log line as the trace.
        return insertUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        final SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        Cursor cursor;
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)) {
            case 1:
                queryBuilder.setTables("saved_items");
                if (TextUtils.isEmpty(sortOrder)) {
                    // Newest first by default, but only for the list; a single-row lookup keeps
                    // whatever order the caller passed.
                    sortOrder = "createdAt DESC";
                }
                break;

            case 2:
                queryBuilder.setTables("saved_items");
                // SQLiteQueryBuilder joins this id condition with any caller selection using AND.
                queryBuilder.appendWhere("id = " + uri.getLastPathSegment());
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);

        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(this.getContext().getContentResolver(), uri);

        // The caller owns the returned cursor and must close it.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        String idCondition = null;
        int numRowsAffected = 0;

        switch (URI_MATCHER.match(uri)) {
            case 1:
                numRowsAffected = db.update("saved_items", values, selection, selectionArgs);
                break;

            case 2:
                // Same id-plus-selection pattern as delete, so update on items/7 touches at most
                // that row.
                idCondition = "id = " + uri.getLastPathSegment();
                if (!TextUtils.isEmpty(selection)) {
                    idCondition = idCondition + " AND " + selection;
                }

                numRowsAffected = db.update("saved_items", values, idCondition, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Notify any observers of the change in the data set.
        if (numRowsAffected > 0 && !this.isBatchInProgress()) {
            this.getContext().getContentResolver().notifyChange(uri, null);
        }

        return numRowsAffected;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        final SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        // Set the thread-local flag so all the other methods know this
        // is a batch transaction operation. Notifying observers for every
        // single item makes no sense, because the updates are only
        // committed if the whole transaction is successful.
        this.batchFlag.set(true);

        // If any operation throws, setTransactionSuccessful is skipped, endTransaction rolls every
        // change back, the exception reaches the caller and no notification is sent.
        db.beginTransaction();
        ContentProviderResult[] result = null;
        try {
            // The base applyBatch applies each operation by calling this provider's insert, update
            // or delete on the current thread, where the batch flag is already set.
            result = super.applyBatch(operations);
            db.setTransactionSuccessful();

            // The batch succeeded, notify observers once.
            this.getContext().getContentResolver().
                    notifyChange(SavedItemsContract.CONTENT_URI, null);
        } finally {
            // Reset the thread-local batch flag. Notifications can be
            // safely sent from here on.
            this.batchFlag.remove();

            // endTransaction commits only when the transaction was marked successful.
            db.endTransaction();
        }

        return result;
    }

    private boolean isBatchInProgress() {
        // get() returns null on any thread that never set the flag, so the null check keeps the
        // unboxing from throwing.
        return this.batchFlag.get() != null && this.batchFlag.get();
    }
}
