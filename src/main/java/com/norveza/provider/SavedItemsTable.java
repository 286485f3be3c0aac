/*
 * Holds the items URI that the provider matches as the whole table, or as one row once an id is
 * appended; BaseColumns supplies the _ID name.
 */
package com.norveza.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SavedItemsTable implements BaseColumns {
    public static final Uri ITEMS_URI = Uri.withAppendedPath(SavedItemsContract.CONTENT_URI, "items");

    static {
        String[] allColumns = {
                BaseColumns._ID, "title", "hostName",
                "url", "thumbnailUrl", "webArchivePath",
                "archiveFormat", "isArticle", "isSavedOffline",
                "createdAt", "remoteId", "isDeleted"
        };
    }

}
