/*
 * Saves a link and, when the page is an article, an offline HTML copy, on a background thread.
 * Callers chain setContext, setArticle, optionally setSilent and setSource, then execute.
 * onPreExecute marks the URL as downloading. extractArticle fetches and extracts the page, merges
 * it with any stored copy and formats the document. downloadImages then stores the thumbnail and
 * inline images locally, and saveHtml writes the HTML into the private saved_articles directory.
 * onPostExecute stores the offline flag, reports and toasts unless silent, clears the downloading
 * mark and broadcasts refreshArticleList.
 */
package com.norveza.article;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.norveza.R;
import com.norveza.analytics.Analytics;
import com.norveza.analytics.AnalyticsEvent;
import com.norveza.analytics.AppSettings;
import com.norveza.data.DatabaseHandler;
import com.norveza.data.SavedItem;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.jetwick.snacktory.JResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class ArticleSaveTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Needed for the database, assets, private directories, resources and the broadcast, so
     * setContext must run before execute.
     */
    private Context context;
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Set by extractArticle. downloadImages rewrites its img sources and saveHtml serialises it,
     * so both run only after it is set.
     */
    private Document document = null;
    private boolean silent = false;
    private SavedItem article = null;
    /**
     * Name of the archive file. getImageDirectory uses it as the per-article image folder, and
     * downloadImages sets it before any image is fetched.
     */
    private String fileName = null;
    /**
     * The URL as it was before extraction, which may replace it with a canonical one.
     * onPostExecute removes this exact value from the downloading set.
     */
    private String url = null;
    private String source = null;

    @Override
    protected Boolean doInBackground(Void... args) {
        return extractArticle();
    }

    @Override
    protected void onPostExecute(Boolean isSavedOffline) {
        // False also covers a failed fetch or a non-article page, and both stay saved as plain
        // links.
        article.setSavedOffline(isSavedOffline);
        DatabaseHandler.getInstance(context).updateSavedItem(article);

        if (!silent) {
            String message;
            AnalyticsEvent event = Analytics.track("Link Saved");

            if (isSavedOffline) {
                message = context.getResources().getString(R.string.article_saved_offline);
                event.put("article", "true").put("offline", "true");
            } else {
                // setArticle marks the item as an article, and only a successful fetch overwrites
                // that. So a failed fetch still shows article_saved rather than link_saved.
                if (article.isArticle()) {
                    message = context.getResources().getString(R.string.article_saved);
                    event.put("article", "true").put("offline", "false");
                } else {
                    message = context.getResources().getString(R.string.link_saved);
                    event.put("article", "false").put("offline", "false");
                }
            }

            event.put("from", source).send();

            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        // Ensure pending articles list is clean
        AppSettings.getDownloadingUrls().remove(url);

        // Sent after every save, silent or not, so article lists can reload.
        Intent intent = new Intent("refreshArticleList");
        context.sendBroadcast(intent);
    }

    public ArticleSaveTask setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * Must be called before execute, since onPreExecute reads the URL. The item counts as an
     * article until extractArticle copies the extractor's verdict.
     */
    public ArticleSaveTask setArticle(SavedItem article) {
        this.article = article;
        this.article.setArticle(true);

        return this;
    }

    public ArticleSaveTask setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public ArticleSaveTask setSource(String source) {
        this.source = source;
        return this;
    }

    private Boolean extractArticle() {
        try {
            JResult result = AppSettings.getHtmlFetcher().fetchAndExtractHtml(article.getUrl(), 10000, false);

            if (result != null) {
                // The canonical URL is used only for an item not yet synced and only when it is
                // non-empty. For example, a synced item keeps the fetched original URL even if a
                // canonical one exists.
                if (!article.isSynced() && result.getCanonicalUrl() != null && !result.getCanonicalUrl().isEmpty()) {
                    article.setUrl(result.getCanonicalUrl());
                } else {
                    article.setUrl(result.getOriginalUrl());
                }

                article.setTitle(result.getTitle());
                article.setThumbnailUrl(result.getImageUrl());
                article.setArticle(result.isArticle());

                DatabaseHandler db = DatabaseHandler.getInstance(context);

                int localId = article.getId();
                // loadSavedState may return an item already stored for this page, and that item
                // replaces the local object.
                article = db.loadSavedState(article);

                // A different id means the page was stored before. The row made for this save is
                // deleted, and if the earlier copy is already offline nothing is downloaded again.
                if (localId != article.getId()) {
                    db.deleteSavedItem(localId);

                    if (article.isSavedOffline()) {
                        return true;
                    }
                }

                // Only pages the extractor judges to be articles are formatted and archived. Other
                // pages fall through to false.
                if (result.isArticle()) {
                    document = result.getFormattedDocument(context.getAssets().open("html/bootstrap.html"),
                            new ArticleSaveCallback(this));

                    return downloadImages();
                }
            }
        } catch (Exception e) {
            Log.e("dat", "unable to extract article", e);
        } catch (StackOverflowError e) {
            Log.e("dat", "article has too many nodes", e);
        }

        return false;
    }

    /**
     * Runs on the UI thread before doInBackground. It marks the URL as downloading until
     * onPostExecute removes it.
     */
    @Override
    protected void onPreExecute() {
        url = article.getUrl();
        AppSettings.getDownloadingUrls().add(url);
        super.onPreExecute();
    }

    /**
     * Returns false if a non-IO exception hit the thumbnail or any image, or if the final HTML
     * write failed. IO failures on single images are tolerated.
     */
    private boolean downloadImages() {
        boolean thumbnailOk = true;
        boolean articleImagesOk = true;

        // html has to be saved first to be able to calcule an internal folder_name for full article images.
        if (article.getWebArchivePath() == null) {
            saveHtml();
        }

        // For example, an archive path ending in /saved_articles/12345 gives fileName 12345, so
        // images go under saved_articles/img/12345/.
        fileName = new File(article.getWebArchivePath()).getName();

        // MalformedURLException is an IOException, so a missing or bad thumbnail URL only clears
        // the thumbnail. Any other exception marks the save as not fully offline.
        try {
            // A missing thumbnail url makes URL throw an exception
            new URL(article.getThumbnailUrl());
            String localThumbnailUrl = downloadFile(article.getThumbnailUrl(), getImageDirectory());
            article.setThumbnailUrl(localThumbnailUrl);

        } catch (IOException e) {
            article.setThumbnailUrl(null);
            Log.d("dat", e.getMessage(), e);
        } catch (Exception e) {
            thumbnailOk = false;
            Log.d("dat", e.getMessage(), e);
        }

        String imageDir = getImageDirectory();

        for (Element el : document.getElementsByTag("img")) {
            // absUrl resolves a relative src against the page base and returns an empty string
            // when it cannot, so those images are skipped.
            String src = el.absUrl("src");

            if (src == null || src.isEmpty()) {
                continue;
            }

            try {
                new URL(src);

                String localImageUrl = downloadFile(src, imageDir);
                el.attr("src", localImageUrl);
            } catch (IOException e) {

                /**
                 * Continue since bad image should not prevent archiving the rest of the html
                 * work and rest of the images
                 */
                Log.d("dat", e.getMessage(), e);
            } catch (Exception e) {
                // Non-IO exceptions still continue the loop, but the whole save then counts as
                // failed.
                articleImagesOk = false;
                Log.d("dat", e.getMessage(), e);
            }
        }

        // This second write overwrites the same archive path, now with the local image sources.
        boolean htmlSaved = saveHtml();
        return thumbnailOk && articleImagesOk && htmlSaved;

    }

    /**
     * Reuses the stored archive path, or makes one named by the current time in milliseconds. The
     * path and the html format are recorded only after the whole document is written.
     */
    private boolean saveHtml() {
        boolean htmlSaved = false;

        String webArchiveFile;

        if (article.getWebArchivePath() != null) {
            webArchiveFile = article.getWebArchivePath();
        } else {
            webArchiveFile = context.getDir("saved_articles", Context.MODE_PRIVATE).getAbsolutePath()
                    + "/" + System.currentTimeMillis();
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(webArchiveFile);
            // write the html out as utf8 bytes in chunks
            InputStream stream = new ByteArrayInputStream(document.html().getBytes("UTF-8"));

            byte[] buf = new byte[1024];
            int len;
            while ((len = stream.read(buf, 0, buf.length)) != -1) {
                fos.write(buf, 0, len);
            }

            article.setWebArchivePath(webArchiveFile);
            article.setArchiveFormat("html");

            stream.close();
            fos.close();

            htmlSaved = true;
        } catch (Exception e) {
            Log.d("dat", "unable to write html file", e);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException closeError) {}
            }
        }


        return htmlSaved;
    }

    private String downloadFile(final String url, final String downloadDirectory) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = httpClient.newCall(request).execute();

        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Unexpected code " + response);
        }

        // A new file per image, named from the time, since two images can finish in one millisecond.
        String filename;

        FileOutputStream fout = null;
        InputStream stream = response.body().byteStream();

        try {
            filename = File.createTempFile(String.valueOf(System.currentTimeMillis()), "",
                    new File(downloadDirectory)).getPath();
            fout = new FileOutputStream(filename);
            byte[] buf = new byte[1024];
            int len;

            while ((len = stream.read(buf, 0, buf.length)) != -1) {
                fout.write(buf, 0, len);
            }
        } finally {
            stream.close();
            if (fout != null) {
                fout.close();
            }
        }

        return "file://" + filename;
    }

    /**
     * Builds saved_articles/img/<fileName>/ with a trailing slash, creating missing folders.
     * fileName must already be set.
     */
    private String getImageDirectory() {
        File saveDirectory = context.getDir("saved_articles", Context.MODE_PRIVATE);
        File articlesImages = new File(saveDirectory, "img");

        if (!articlesImages.exists()) {
            articlesImages.mkdir();
        }

        File imageDir = new File(articlesImages, fileName);
        imageDir.mkdir();

        return imageDir.getAbsolutePath() + "/";
    }
}
