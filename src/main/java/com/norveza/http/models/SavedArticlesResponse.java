package com.norveza.http.models;

import android.util.Log;

import com.norveza.data.SavedItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * One page of the saved-articles response, with the previous and next page links kept as returned.
 */
public class SavedArticlesResponse {

    private String previous;
    private String next;
    private List<Article> results;


    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public String getNext() {
        return next;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public List<Article> getResults() {
        return results;
    }

    public void setResults(List<Article> results) {
        this.results = results;
    }

    /**
     * Maps each article to a SavedItem, keeping result order and storing the server id as
     * remoteId. createdAt is in seconds.
     */
    public List<SavedItem> getItems() {

        List<SavedItem> items = new ArrayList<SavedItem>();

        SavedItem item;
        for (Article article : results) {
            item = new SavedItem();
            item.setRemoteId(article.getId());
            item.setUrl(article.getUrl());
            item.setTitle(article.getTitle());
            item.setArticle(article.isArticle());
            item.setThumbnailUrl(article.getThumbnailUrl());
            item.setCreatedAt(this.getCreatedAt(article.getSavedAt()));

            items.add(item);

            Log.d("sisa", "item : " + article.getUrl() + " - " + article.getSavedAt());
        }

        return items;

    }

    /**
     * Tries each pattern in order and returns the first that parses. parse ignores trailing text,
     * so a date-only pattern ahead of a longer one would drop the time, and a pattern without a
     * zone ahead of a zoned one would drop the zone. A literal 'Z' marks UTC. If nothing parses,
     * the current time is used.
     */
    private long getCreatedAt(String dateStr) {
        String[] DATE_FORMATS = {
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'",
                "yyyy-MM-dd'T'HH:mm:ssz",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd",
                "EEE, d MMM yyyy HH:mm:ss Z",
                "yyyy/MM/dd"
        };

        int index = 0;
        while (index < DATE_FORMATS.length) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMATS[index]);
                sdf.setLenient(true);
                if (DATE_FORMATS[index].endsWith("'Z'")) {
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                // Milliseconds to seconds, e.g. 1425290400123 becomes 1425290400.
                return sdf.parse(dateStr).getTime() / 1000;
            } catch (ParseException pe) {
                // this will happen if we dont get the date format right
            }

            ++index;
        }

        // default
        return (System.currentTimeMillis() / 1000);
    }

}
