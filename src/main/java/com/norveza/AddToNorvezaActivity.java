/*
 * Handles text shared from another app. It finds the first URL in the text and saves it as an item
 * in the database, and for a new item it starts a background article save task. A toast reports
 * the outcome, and then the activity finishes.
 */
package com.norveza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.norveza.data.DatabaseHandler;
import com.norveza.data.SavedItem;
import com.norveza.article.ArticleSaveTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddToNorvezaActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      Intent intent = getIntent();
      // An intent with no action throws here, and the outer handler catches it before finish is
      // reached.
      if (intent.getAction().equals(Intent.ACTION_SEND) && intent.hasExtra(Intent.EXTRA_TEXT)) {
        String textToSave = intent.getStringExtra(Intent.EXTRA_TEXT);
        Pattern urlPattern = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
            + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
            + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        Matcher matcher = urlPattern.matcher(textToSave);
        String url = null;
        // Only the first match is used, so text with several URLs saves just the first.
        if (matcher.find()) {
          url = textToSave.substring(matcher.start(1), matcher.end());
        }
        if (url != null && !url.isEmpty()) {
          try {
            DatabaseHandler dbHandler = DatabaseHandler.getInstance(this);
            SavedItem newItem = new SavedItem();
            // -1 is the marker compared below: if loadSavedState returns an item with any other
            // id, the URL is taken as already saved.
            newItem.setId(-1);
            newItem.setUrl(url);
            SavedItem existingItem = dbHandler.loadSavedState(newItem);
            if (existingItem.getId() != -1) {
              dbHandler.updateSavedItem(existingItem);
              Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
            } else {
              // The item returned by loadSavedState, not newItem, is the one inserted and handed
              // to the task.
              dbHandler.insertSavedItem(existingItem);
              Toast.makeText(getApplicationContext(), getResources().getString(R.string.saving_for_later), Toast.LENGTH_SHORT).show();
              ArticleSaveTask task = new ArticleSaveTask();
              task.setContext(getApplicationContext())
                  .setArticle(existingItem)
                  .setSource("share")
                  .execute();
            }
          } catch (Exception e) {
            // Any failure while saving ends in this toast and log, and the flow still reaches
            // finish.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.save_article_failed), Toast.LENGTH_SHORT).show();
            Log.d("chs", e.getMessage(), e);
          }
        }
      }
      finish();
    } catch (Exception e) {
      Log.e("osla", e.getMessage(), e);
    }
  }
}
