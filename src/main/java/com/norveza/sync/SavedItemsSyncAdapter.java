/*
 * Reconciles saved items between the web service and the local content provider when the sync
 * framework runs the adapter on its own thread. It fetches the remote list, reads every local row
 * including those flagged deleted, and sorts items into four lists: insert locally, upload, delete
 * remotely and delete locally. Remote calls run first, then local bulk insert and deletions, then
 * one root notification, a refresh broadcast and a stored sync time. Token, IO and network
 * failures end the run and are counted in SyncResult so the framework can retry.
 */
package com.norveza.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.norveza.data.SavedItem;
import com.norveza.http.ApiEndpoint;
import com.norveza.http.NorvezaWebService;
import com.norveza.provider.SavedItemsContract;
import com.norveza.provider.SavedItemsTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public final class SavedItemsSyncAdapter extends AbstractThreadedSyncAdapter {

    private final AccountManager accountManager;

    public SavedItemsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, true);
        accountManager = AccountManager.get(context);
    }

    @Override
    public final void onPerformSync(
            Account account,
            Bundle extras,
            String authority,
            ContentProviderClient provider,
            SyncResult syncResult) {

        Log.d("sisa", "onPerformSync for account[" + account.name + "]");


        StringBuilder sb = new StringBuilder();
        if (extras != null) {
            for (String key : extras.keySet()) {
                sb.append(key + "[" + extras.get(key) + "] ");
            }
        }

        try {
            // blockingGetAuthToken waits for the account's token, which is fine on the sync
            // thread; passing true lets the account manager report an auth failure to the user.
            // The server expects the "Token <value>" header form.
            final String authToken =  "Token " + accountManager.blockingGetAuthToken(account, "full_access", true);

            // A fresh Retrofit proxy of the web service interface is built for every sync run.
            final NorvezaWebService webService = new RestAdapter.Builder()
                .setEndpoint(ApiEndpoint.url())
                .build()
                .create(NorvezaWebService.class);


            Log.d("sisa", "Get remote saved items");

            // fetch articles
            List<SavedItem> remoteItems = webService.getSavedArticles(authToken).getItems();

            Log.d("sisa", "Get local saved items");

            List<SavedItem> localItems = new ArrayList<SavedItem>();
            // No selection is passed, so rows flagged deleted are read too, and the null sort
            // order makes the provider return them newest first.
            Cursor cursor = provider.query(SavedItemsTable.ITEMS_URI, null, null, null, null);
            if (cursor != null) {
                SavedItem item;
                while (cursor.moveToNext()) {
                    item = SavedItem.fromCursor(cursor);

                    localItems.add(item);

                    Log.d("sisa", "local item : " + item.toString());
                }
                cursor.close();
            }


            // get differences
            List<SavedItem> itemsToInsertLocally = new ArrayList<SavedItem>();


            int index;
            SavedItem item;
            for (SavedItem remoteItem : remoteItems) {
                Log.d("sisa", "remote item : " + remoteItem.toString());
                // Pairing relies on SavedItem.equals; a remote item is paired with the first local
                // item it equals.
                index = localItems.indexOf(remoteItem);

                // ok, new item in remote that's not in local
                if (index == -1) {
                    itemsToInsertLocally.add(remoteItem);
                } else {
                    // A matched item not flagged deleted is already in sync and leaves localItems;
                    // a matched item flagged deleted stays so the next loop pushes its deletion.
                    item = localItems.get(index);

                    // that's fine, check if it's not deleted locally
                    if (!item.isDeleted()) {
                        // so, we don't care about that item anymore
                        localItems.remove(index);
                    }
                }
            }


            List<SavedItem> itemsToUploadToRemote = new ArrayList<SavedItem>();
            List<SavedItem> itemsToDeleteFromRemote = new ArrayList<SavedItem>();
            List<SavedItem> itemsToDeleteLocally = new ArrayList<SavedItem>();


            // localItems now holds unmatched rows plus matched rows flagged deleted. Example:
            // remote {A, B}, local {A, B deleted, C with remoteId -1, D with remoteId 5}: A was
            // dropped, B goes to remote deletion, C is uploaded and D, gone from remote, is
            // deleted locally.
            for (SavedItem localItem : localItems) {
                // A remoteId of -1 marks a row the server has never assigned an id to.
                if (localItem.getRemoteId() == -1) {
                    // new item added locally (which not yet exists in remote)
                    // if it's actually added locally, then push it back to remote
                    // if it's newly added and deleted locally, then just delete locally
                    // before trying to push back to remote
                    if (!localItem.isDeleted()) {
                        itemsToUploadToRemote.add(localItem);
                    } else {
                        itemsToDeleteLocally.add(localItem);
                    }
                } else {
                    // ok, this is an existing item in remote
                    // if it's deleted locally, push the deletion to remote and delete locally
                    // otherwise it's a leftover that was deleted remotely, so delete it locally
                    if (localItem.isDeleted()) {
                        Log.d("sisa", "deleting item from remote");
                        itemsToDeleteFromRemote.add(localItem);
                    } else {
                        Log.d("sisa", "deleting item from local");
                        itemsToDeleteLocally.add(localItem);
                    }
                }
            }


            // Each upload is tried on its own; a RetrofitError is logged and the loop moves on,
            // leaving that row unchanged.
            if (!itemsToUploadToRemote.isEmpty()) {
                for (SavedItem itemToUpload : itemsToUploadToRemote) {
                    Log.d("sisa", "Local -> Remote [" + itemToUpload.getUrl() + "]");
                    try {
                        SavedItem addedItem = webService.addArticle(authToken, itemToUpload.toArticle());

                        // update remote id
                        final ContentValues values = new ContentValues();
                        // Storing the server id makes later runs treat the row as existing
                        // remotely; the row is found by url, so every local row with that url gets
                        // it.
                        values.put("remoteId", addedItem.getId());
                        provider.update(SavedItemsTable.ITEMS_URI, values, "url=?",
                                new String[]{String.valueOf(addedItem.getUrl())});
                    } catch (RetrofitError e) {
                        Response response = e.getResponse();
                        if (response != null && response.getBody() != null) {
                            // The error body is read as raw bytes and decoded with the platform
                            // default charset for the log.
                            Log.d("sisa", "unable to add article : " + response.getStatus() + " " + new String(((TypedByteArray) response.getBody()).getBytes()));
                        } else {
                            Log.d("sisa", "unable to add article : " + e.getMessage());
                        }
                    }
                }
            }

            // push local deletions to remote
            if (!itemsToDeleteFromRemote.isEmpty()) {
                for (SavedItem itemToDeleteFromRemote : itemsToDeleteFromRemote) {
                    Log.d("sisa", "Deleting item from Remote [" + itemToDeleteFromRemote.getUrl() + "]");
                    try {
                        // The remote deletion runs first, so if it throws, the local row stays
                        // flagged deleted and the local delete below is skipped.
                        webService.deleteArticle(authToken, itemToDeleteFromRemote.getRemoteId());

                        // it's marked as deleted locally, so remove it locally as well
                        provider.delete(ContentUris.withAppendedId(SavedItemsTable.ITEMS_URI, itemToDeleteFromRemote.getId()), null, null);
                    } catch (Exception e) {
                        Log.d("sisa", e.getMessage(), e);
                    }
                }
            }



            // sync remote items to local
            if (!itemsToInsertLocally.isEmpty()) {
                // The provider does not override bulkInsert, so ContentProvider's default calls
                // insert once per value, each outside any batch and therefore notifying on its
                // own.
                final ContentValues[] valuesArray = new ContentValues[itemsToInsertLocally.size()];

                int i = 0;
                for (SavedItem itemToInsertLocally : itemsToInsertLocally) {
                    Log.d("sisa", "Remote -> Local [" + itemToInsertLocally.getUrl() + "]");
                    valuesArray[i++] = itemToInsertLocally.toContentValues();
                }
                provider.bulkInsert(SavedItemsTable.ITEMS_URI, valuesArray);
            }


            if (!itemsToDeleteLocally.isEmpty()) {
                for (SavedItem itemToDeleteLocally: itemsToDeleteLocally) {
                    Log.d("sisa", "Deleting item from local [" + itemToDeleteLocally.getUrl() + "]");

                    // Rows to drop locally are removed by local id, with no further selection.
                    provider.delete(ContentUris.withAppendedId(SavedItemsTable.ITEMS_URI, itemToDeleteLocally.getId()), null, null);
                }
            }

            // Sent even when no list had entries, so observers may requery after every successful
            // run.
            getContext().getContentResolver().notifyChange(
                    SavedItemsContract.CONTENT_URI, // URI where data was modified
                    null);                          // No local observer

            // Other components listen for this action; the download extra is set to true on every
            // successful run.
            Intent intent = new Intent("refreshArticleList");
            intent.putExtra("download", true);
            getContext().sendBroadcast(intent);

            SharedPreferences prefs = getContext().getSharedPreferences(
                    "NorvezaPrefsFile", Context.MODE_PRIVATE);
            // commit writes synchronously; the time is in milliseconds, unlike the seconds used
            // for createdAt.
            prefs.edit().putLong("last_data_sync_time", System.currentTimeMillis()).commit();

        } catch (final OperationCanceledException e) {
            // Cancellation is logged only and leaves the stats untouched.
            e.printStackTrace();
        } catch (final IOException e) {
            // The framework reads these stats to decide whether to retry. Cancellation and other
            // exceptions, network failures aside, are not counted.
            ++syncResult.stats.numIoExceptions;
            e.printStackTrace();
        } catch (final AuthenticatorException e) {
            // Counting an auth failure tells the framework the account's credentials were
            // rejected.
            ++syncResult.stats.numAuthExceptions;
            e.printStackTrace();
        } catch (final RetrofitError e) {
            // A network failure counts as an IO error, so the framework retries.
            if (e.getKind() == RetrofitError.Kind.NETWORK) {
                ++syncResult.stats.numIoExceptions;
            }
            e.printStackTrace();
        } catch (Exception ex) {
            // Anything else, such as a RemoteException from provider calls, ends the run without
            // touching the stats.
            ex.printStackTrace();
        }
    }

}
