/*
 * Models one row of the saved_items table and converts it three ways: to ContentValues for
 * inserts, from a cursor on a SELECT * row, and to an Article. fromCursor reads columns by
 * position, so it depends on the column order DatabaseHandler creates. createdAt is kept in
 * seconds since the epoch, and formatSavedAt renders it as a UTC timestamp for Article and
 * toString. Equality and hashing use only the URL.
 */
package com.norveza.data;

import static com.norveza.data.DatabaseHandler.KEY_ARCHIVE_FORMAT;
import static com.norveza.data.DatabaseHandler.KEY_HOST_NAME;
import static com.norveza.data.DatabaseHandler.KEY_IS_ARCHIVED;
import static com.norveza.data.DatabaseHandler.KEY_IS_ARTICLE;
import static com.norveza.data.DatabaseHandler.KEY_IS_DELETED;
import static com.norveza.data.DatabaseHandler.KEY_IS_SAVED_OFFLINE;
import static com.norveza.data.DatabaseHandler.KEY_ITEM_CREATED_AT;
import static com.norveza.data.DatabaseHandler.KEY_REMOTE_ID;
import static com.norveza.data.DatabaseHandler.KEY_THUMBNAIL_URL;
import static com.norveza.data.DatabaseHandler.KEY_TITLE;
import static com.norveza.data.DatabaseHandler.KEY_URL;
import static com.norveza.data.DatabaseHandler.KEY_WEB_ARCHIVE_PATH;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norveza.http.models.Article;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Representation of a saved item in the database.
 */
public final class SavedItem {

    /**
     * Stays 0 until DatabaseHandler.insertSavedItem or fromCursor sets it; isSaved uses -1 to mean
     * not found.
     */
    private int id;
    /**
     * -1 matches the column default; isSynced treats only values above 0 as a remote id.
     */
    private int remoteId = -1;
    private String title;
    private String hostName;
    private String url;
    private String thumbnailUrl;
    private String webArchivePath;
    private String archiveFormat;
    private boolean article;
    private boolean savedOffline;
    private boolean archived = false;
    /**
     * -1 means unset; toContentValues stores the current time in seconds in its place.
     */
    private long createdAt = -1;
    private boolean deleted = false;

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final int getRemoteId() {
        return remoteId;
    }

    public final void setRemoteId(int remoteId) {
        this.remoteId = remoteId;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * There is no setter: fromCursor fills this from the stored column, while toContentValues
     * derives the host from url instead of this field.
     */
    public final String getHostName() {
        return hostName;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final String getWebArchivePath() {
        return webArchivePath;
    }

    public final void setWebArchivePath(String webArchivePath) {
        this.webArchivePath = webArchivePath;
    }

    public final String getArchiveFormat() {
        return archiveFormat;
    }

    public final void setArchiveFormat(String archiveFormat) {
        this.archiveFormat = archiveFormat;
    }

    public final boolean isArticle() {
        return article;
    }

    public final void setArticle(boolean article) {
        this.article = article;
    }

    public final boolean isSavedOffline() {
        return savedOffline;
    }

    public final void setSavedOffline(boolean savedOffline) {
        this.savedOffline = savedOffline;
    }

    public final boolean isArchived() {
        return archived;
    }

    public final void setArchived(boolean archived) {
        this.archived = archived;
    }

    public final long getCreatedAt() {
        return createdAt;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public final boolean isDeleted() {
        return deleted;
    }

    public final boolean isSynced() {
        return remoteId > 0;
    }

    /**
     * Generates ContentValues (for database storing) from an instance of {@link SavedItem}.
     */
    public final ContentValues toContentValues() {
        // Returns null when the URL cannot be parsed, since the host name is taken from it.
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_REMOTE_ID, remoteId);
            // A missing or empty title is replaced by the URL on this object as well, not only in
            // the returned values.
            if (title == null || title.isEmpty())
                title = url;
            values.put(KEY_TITLE, title);
            values.put(KEY_HOST_NAME, new URL(url).getHost());
            values.put(KEY_URL, url);
            values.put(KEY_THUMBNAIL_URL, thumbnailUrl);
            values.put(KEY_WEB_ARCHIVE_PATH, webArchivePath);
            values.put(KEY_ARCHIVE_FORMAT, archiveFormat);
            values.put(KEY_IS_ARTICLE, article);
            values.put(KEY_IS_SAVED_OFFLINE, savedOffline);
            values.put(KEY_IS_ARCHIVED, archived);
            values.put(KEY_IS_DELETED, deleted);
            // Stored in seconds: an unset createdAt at 1700000000123 ms is saved as 1700000000,
            // and integer division drops the milliseconds.
            values.put(KEY_ITEM_CREATED_AT, createdAt != -1 ? createdAt : System.currentTimeMillis() / 1000);
            return values;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Generates {@link SavedItem} from database cursor.
     */
    public static SavedItem fromCursor(Cursor cursor) {
        // Expects the 13 saved_items columns in creation order: 0 id, 1 title, 2 hostName, 3 url,
        // 4 thumbnailUrl, 5 webArchivePath, 6 archiveFormat, 7 to 9 the article, offline and
        // archived flags, 10 createdAt, 11 remoteId, 12 isDeleted. A null or empty title falls
        // back to the url column, and a flag is true only when stored as 1.
        SavedItem item = new SavedItem();
        item.id = cursor.getInt(0);
        String title = cursor.getString(1);
        if (title == null || title.isEmpty()) title = cursor.getString(3);
        item.title = title;
        item.hostName = cursor.getString(2);
        item.url = cursor.getString(3);
        item.thumbnailUrl = cursor.getString(4);
        item.webArchivePath = cursor.getString(5);
        item.archiveFormat = cursor.getString(6);
        item.article = cursor.getInt(7) == 1;
        item.savedOffline = cursor.getInt(8) == 1;
        item.archived = cursor.getInt(9) == 1;
        item.createdAt = cursor.getLong(10);
        item.remoteId = cursor.getInt(11);
        item.deleted = cursor.getInt(12) == 1;
        return item;
    }

    /**
     * Generates {@link Article} from {@link SavedItem}.
     */
    public final Article toArticle() {
        Article article = new Article();
        article.setUrl(url);
        article.setTitle(title);
        article.setArticle(this.article);

        // savedAt is the UTC text from formatSavedAt, which treats createdAt as seconds.
        article.setSavedAt(formatSavedAt(createdAt));

        // A thumbnail with the "file" scheme, or with none, is a local path and is left off the
        // Article.
        if (thumbnailUrl != null && !thumbnailUrl.isEmpty() &&
                Uri.parse(thumbnailUrl).getScheme() != null &&
                !Uri.parse(thumbnailUrl).getScheme().equals("file")) {
            article.setThumbnailUrl(thumbnailUrl);
        }

        return article;
    }

    /**
     * createdAt is in seconds, so it is multiplied by 1000 for Date. For example, 1500000000
     * becomes 1500000000000 ms. The time is written in UTC, as its Z says.
     */
    private static String formatSavedAt(long createdAt) {
        // A new formatter is made on each call, because SimpleDateFormat instances are not safe to
        // share between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(createdAt * 1000));
    }

    @Override
    public final boolean equals(Object o) {
        // Two items are equal when their URLs match, whatever their ids or other fields.
        return o instanceof SavedItem && url.equals(((SavedItem) o).url);
    }

    @Override
    public final int hashCode() {
        // Follows equals: items with the same URL share a hash code.
        return url != null ? url.hashCode() : 0;
    }

    @Override
    public final String toString() {
        // createdAt is printed in the same UTC format as Article.savedAt.
        return "SavedItem{"
                + "remoteId=" + remoteId
                + ", title='" + title + '\''
                + ", url='" + url + '\''
                + ", createdAt=" + formatSavedAt(createdAt)
                + '}';
    }

}
