/*
 * Request body for reporting an issue with a page, carrying only its URL.
 */
package com.norveza.http.models;

/**
 * An issue report for the page at url.
 */
public class ArticleIssueRequest {
    private String url;

    public ArticleIssueRequest(String url) {
        this.url = url;
    }
}
