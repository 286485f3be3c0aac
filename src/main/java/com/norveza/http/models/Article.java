/*
 * Plain data holder for a saved article in the web service's form, used as the JSON body of the
 * article calls.
 */
package com.norveza.http.models;

/**
 * A saved article as the web service stores it. savedAt is "yyyy-MM-dd'T'HH:mm:ss'Z'".
 */
public class Article {
    /**
     * Has no setter, so only a parsed reply fills it; a new Article sent to addArticle carries 0.
     */
    private int id;
    private String url;
    private String title;
    private boolean article;
    private String thumbnailUrl;
    /**
     * Kept as text; nothing here parses or checks the format that the class comment gives.
     */
    private String savedAt;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isArticle() {
        return article;
    }

    public void setArticle(boolean article) {
        this.article = article;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getSavedAt() {
        return savedAt;
    }

    public void setSavedAt(String savedAt) {
        this.savedAt = savedAt;
    }
}
