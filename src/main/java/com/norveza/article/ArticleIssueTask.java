/*
 * Sends an article issue report off the main thread. doInBackground hands its string arguments to
 * reportIssue, which builds a Retrofit client for ApiEndpoint.url() and sends an
 * ArticleIssueRequest. Any exception gives a null result, and onPostExecute ignores the result.
 */
package com.norveza.article;

import android.os.AsyncTask;

import com.norveza.http.ApiEndpoint;
import com.norveza.http.NorvezaWebService;
import com.norveza.http.models.ArticleIssueRequest;
import com.norveza.http.models.BaseApiResponse;

import retrofit.RestAdapter;

public final class ArticleIssueTask extends AsyncTask<String, Void, BaseApiResponse> {
    @Override
    protected BaseApiResponse doInBackground(String... params) {
        return reportIssue(params);
    }

    @Override
    protected void onPostExecute(BaseApiResponse baseApiResponse) {}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only param[0] is read. An empty array throws inside the try, so it returns null just like a
     * failed call.
     */
    private static BaseApiResponse reportIssue(String... param) {
        try {
            return new RestAdapter.Builder()
                    .setEndpoint(ApiEndpoint.url())
                    .build()
                    .create(NorvezaWebService.class)
                    .reportArticleIssue(new ArticleIssueRequest(param[0]));

        } catch (Exception e) {
            return null;
        }
    }
}
