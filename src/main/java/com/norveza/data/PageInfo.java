/*
 * Holds a page's URL, title and optional thumbnail URL; getHistory also builds one with a null URL
 * to carry a section label as its title.
 */
package com.norveza.data;

public final class PageInfo {

    private String url;
    private String thumbnailUrl = null;
    private String title;

    public PageInfo() {
        // do nothing
    }

    public PageInfo(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public final String getUrl() {
        return url;
    }

    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public final String getTitle() {
        return title;
    }
}
