/*
 * Declares the web service's REST calls as a Retrofit interface: token exchange, listing, adding
 * and deleting saved articles, and issue reports. Only the token exchange is asynchronous; the
 * other calls return their parsed reply and block the calling thread.
 */
package com.norveza.http;

import com.norveza.data.SavedItem;
import com.norveza.http.models.Article;
import com.norveza.http.models.ArticleIssueRequest;
import com.norveza.http.models.BaseApiResponse;
import com.norveza.http.models.Credentials;
import com.norveza.http.models.SavedArticlesResponse;
import com.norveza.http.models.Token;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The app's web service, relative to {@link ApiEndpoint#url()}. Saved-article calls carry the
 * header "Authorization: Token <key>".
 */
public interface NorvezaWebService {

    /** Exchanges a Google account token for an API token; the callback runs on the main thread. */
    @POST("/auth/token/")
    void getAuthToken(@Body Credentials credentials, Callback<Token> callback);

    /**
     * The header value must already be the full "Token <key>" string; it is sent as given.
     */
    @GET("/articles/")
    SavedArticlesResponse getSavedArticles(@Header("Authorization") String authToken);

    @POST("/articles/")
    SavedItem addArticle(@Header("Authorization") String authToken, @Body Article article);

    /**
     * Returns the raw response, with no body parsed into a model.
     */
    @DELETE("/articles/{id}/")
    Response deleteArticle(@Header("Authorization") String authToken, @Path("id") int remoteId);

    /**
     * Sent without an Authorization header.
     */
    @POST("/issues/")
    BaseApiResponse reportArticleIssue(@Body ArticleIssueRequest request);
}
