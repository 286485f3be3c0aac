/*
 * Lists saved articles from DatabaseHandler in a pull-to-refresh list. Each resume, pull or
 * refresh menu item runs syncAndReload, which reloads the list, requests an account sync when
 * logged in, and starts downloads for saved items that have not been downloaded yet. From onStart
 * to onStop, a content observer on SavedItemsContract and a receiver for "refreshArticleList" are
 * registered, and onStop removes both. Items selected in the adapter are deleted from the database
 * at the next reload or when the fragment is destroyed.
 */
package com.norveza;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.norveza.analytics.AppSettings;
import com.norveza.analytics.Analytics;
import com.norveza.article.ArticleSaveTask;
import com.norveza.data.DatabaseHandler;
import com.norveza.data.SavedItem;
import com.norveza.provider.SavedItemsContract;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class SavedItemsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout refreshLayout;
	ListView listView;

	SavedItemsAdapter adapter;
	/**
	 * Holds the same items as the adapter and is replaced completely on each reload.
	 */
	private List<SavedItem> savedItems;

	/**
	 * handler and observer are created in onStart and dropped in onStop.
	 */
	private Handler handler;
	private ContentChangeObserver observer;
	/**
	 * Created with the fragment and reused: registered in onStart and unregistered in onStop.
	 */
	private BroadcastReceiver refreshReceiver = new DownloadCompleteReceiver(this);

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle bundle) {
        this.setHasOptionsMenu(true);

        return layoutInflater.inflate(R.layout.fragment_saved_items, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        refreshLayout =  (SwipeRefreshLayout)getView().findViewById(R.id.saved_items_container);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.blue),
                getResources().getColor(R.color.red),
                getResources().getColor(R.color.color_accent));

        // The intro card is always hidden here.
        View saveAccountCard = getView().findViewById(R.id.saved_intro_card);
        saveAccountCard.setVisibility(View.GONE);

        savedItems = new ArrayList<>();
        // reloadItems and onDestroy check adapter for null, so calls made before this line do
        // nothing.
        adapter = new SavedItemsAdapter(getActivity());

        listView = (ListView) refreshLayout.findViewById(R.id.list_view);
        // ListView positions given to item click listeners count this header, so they are one
        // higher than adapter positions.
        listView.addHeaderView(Analytics.createSpacer(getActivity(), 6));
        listView.addFooterView(Analytics.createSpacer(getActivity(), 8));
        listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SavedItemClickListener(this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_saved_items, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
			onRefresh();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

		ContentResolver resolver = getActivity().getContentResolver();
		handler = new Handler();
		observer = new ContentChangeObserver(this, handler);

		// notifyForDescendants is true, so changes to URIs under CONTENT_URI also reach the
		// observer.
		resolver.registerContentObserver(SavedItemsContract.CONTENT_URI, true, observer);
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("refreshArticleList"));
	}

    @Override
    public void onStop() {
		ContentResolver resolver = getActivity().getContentResolver();

		if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
            handler = null;
        }

        // Must match the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(refreshReceiver);
        super.onStop();
    }

	@Override
	public void onResume() {
		super.onResume();
		syncAndReload();
	}

	@Override
	public void onDestroy() {
		// Pending selections are written to the database before the fragment goes away.
		if (adapter != null) {
			deleteSelected();
		}

		super.onDestroy();
	}

	@Override
	public final void onRefresh() {
		// The spinner is cleared as soon as syncAndReload returns; it does not wait for the
		// requested sync to finish.
		refreshLayout.setRefreshing(true);

		syncAndReload();
        refreshLayout.setRefreshing(false);
	}

	final void reloadItems() {
		try {
			if (adapter != null) {
				// Deleting first keeps items that were just removed from showing up in the new
				// list.
				deleteSelected();

				List<SavedItem> items = DatabaseHandler
						.getInstance(getActivity())
						.getSavedItemsWithCards(-1, 0);

				savedItems.clear();
				savedItems.addAll(items);

				adapter.clear();
				adapter.addAll(savedItems);
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			}
		} catch (SQLiteDatabaseLockedException dbException) {
			Fabric.getLogger().e("SavedItemsFragment", dbException.getMessage(), dbException);
		}
	}

	private void deleteSelected() {
		SparseBooleanArray selected = adapter.getSelections();
		final int length = selected.size();

		List<SavedItem> itemsToDelete = new ArrayList<>();

		// Walks the selection entries from highest to lowest; entries holding false are skipped,
		// and an empty selection passes an empty list to deleteSavedItems.
		for (int i = length - 1; i >= 0; --i) {
			if (selected.valueAt(i)) {
				int position = selected.keyAt(i);
				// The selection keys are adapter positions, which is why getItem is called on the
				// adapter.
				SavedItem item = adapter.getItem(position);

				itemsToDelete.add(item);
			}
		}

		DatabaseHandler.getInstance(getActivity()).deleteSavedItems(itemsToDelete);
		adapter.clearSelections();
	}

	private void syncAndReload() {
		reloadItems();
		// A sync is only requested when this check passes. It uses the first "com.norveza" account,
		// or null when there is none.
		if (AppSettings.isUserLoggedIn(getActivity())) {
			Bundle settingsBundle = new Bundle();
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

			Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.norveza");
			Account account = accounts.length == 0 ? null : accounts[0];

			ContentResolver.requestSync(account, "com.norveza.saveditems", settingsBundle);
		}
		// Runs whether or not the user is logged in.
		downloadPending();
	}

	final void downloadPending() {
		try {
			List<SavedItem> unsavedArticles = DatabaseHandler.getInstance(getActivity()).getUnsavedArticles();
			// Nothing happens when the device is offline or no saved item still needs downloading.
			if (unsavedArticles.size() > 0 && Analytics.isOnline(getActivity())) {
				int articleCount = 0;
				for (SavedItem item : unsavedArticles) {
					// URLs already being downloaded are skipped. For example, 3 started gives
					// "Downloading 3 articles", 1 gives "Downloading 1 article", and 0 started
					// while others are still running shows the download_in_progress string.
					if (!AppSettings.getDownloadingUrls().contains(item.getUrl())) {
						// Each task uses the application context and runs silently with the source
						// set to "retry".
						new ArticleSaveTask().setContext(getActivity().getApplicationContext()).setArticle(item).setSilent(true).setSource("retry").execute();
						articleCount++;
					}
				}

				if (articleCount > 0) {
					String suffix = articleCount > 1 ? " articles" : " article";
					String toastText = "Downloading " + articleCount + suffix;

					Toast.makeText(getActivity(), toastText,
							Toast.LENGTH_SHORT).show();
				} else if (!AppSettings.getDownloadingUrls().isEmpty()) {
					Toast.makeText(getActivity(),
							getActivity().getResources().getString(R.string.download_in_progress),
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (SQLiteDatabaseLockedException dbException) {
			Fabric.getLogger().e("SavedItemsFragment", dbException.getMessage(), dbException);
		}
	}
}
