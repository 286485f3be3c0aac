/*
 * Shows the archived saved items in a pull-to-refresh list. onCreateView inflates the layout, and
 * onActivityCreated then finds the views, gets the DatabaseHandler instance and attaches a fresh
 * adapter and click listener. After that, onResume and onRefresh both go through reloadItems,
 * which copies the store's archived items into the adapter. reloadItems then calls
 * updateEmptyState, which switches between the list and the intro card. The adapter is created
 * only in onActivityCreated, so reloadItems does nothing if it runs before that.
 */
package com.norveza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.data.DatabaseHandler;
import com.norveza.data.SavedItem;
import com.norveza.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists archived items. Data comes from DatabaseHandler on every resume and on pull-to-refresh, and an
 * intro card replaces the list when nothing is archived.
 */
public class ArchivedItemsFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private View introCard;
    private SwipeRefreshLayout swipeContainer;
    private ListView listView;

    SavedItemsAdapter adapter;
    DatabaseHandler store;
    /**
     * Holds the last list read from the store; it is refilled in place, so the same list object
     * lasts for the fragment's life.
     */
    private List<SavedItem> items;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.archive));

        // Set up details for swipe container.
        swipeContainer = (SwipeRefreshLayout)getView().findViewById(R.id.saved_items_container);
        // Passing this fragment as the listener routes every pull gesture to onRefresh.
        swipeContainer.setOnRefreshListener(this);
        swipeContainer.setColorSchemeColors(
                getResources().getColor(R.color.material_blue_500),
                getResources().getColor(R.color.red),
                getResources().getColor(R.color.accent_material_light)
        );
        introCard = getView().findViewById(R.id.saved_intro_card);

        // Set up array adapter and list view.
        store = DatabaseHandler.getInstance(getActivity());
        // The list and adapter are created once here; later reloads replace their contents, never
        // the objects, so the ListView keeps the same adapter.
        items = new ArrayList<SavedItem>();
        adapter = new SavedItemsAdapter(getActivity());
        listView = (ListView)swipeContainer.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        // The listener gets this fragment, the list view and the adapter, so it can act on the
        // clicked row and the fragment together.
        listView.setOnItemClickListener(new SavedItemClickListener(this, listView, adapter));

        Analytics.track("Archive Opened").send();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tells the host activity that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_saved_items, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
    }

    private void reloadItems() {
        // reloadItems can be called before onActivityCreated has built the adapter and looked up
        // the store; the null check skips the reload in that case.
        if (adapter != null) {
            List<SavedItem> savedItems = store.getArchivedItems();
            items.clear();
            items.addAll(savedItems);
            // The adapter is cleared before it is filled, so an item removed from the archive
            // drops out of the list instead of staying on screen.
            adapter.clear();
            adapter.addAll(items);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Override
    public void onRefresh() {
        // The reload runs on the calling thread and ends before the next line, so the spinner is
        // switched off as soon as the data is in the adapter.
        swipeContainer.setRefreshing(true);
        reloadItems();
        swipeContainer.setRefreshing(false);
    }

    // Shows the intro card instead of the list when there is nothing archived.
    final void updateEmptyState() {
        adapter.notifyDataSetChanged();
        // For example, if the store returns zero items, the list container is hidden and the card
        // shows the archive title, text and image, with its learn-more view hidden.
        if(adapter.isEmpty()) {
            swipeContainer.setVisibility(View.GONE);
            introCard.setVisibility(View.VISIBLE);
            String title = getResources().getString(R.string.archive_intro);
            String detail = getResources().getString(R.string.archive_detail);
            ((TextView)introCard.findViewById(R.id.title)).setText(title);
            ((TextView)introCard.findViewById(R.id.detail)).setText(detail);
            ((ImageView)introCard.findViewById(R.id.image)).setImageResource(R.drawable.archive_intro);
            introCard.findViewById(R.id.learn_more).setVisibility(View.GONE);
        } else {
            swipeContainer.setVisibility(View.VISIBLE);
            introCard.setVisibility(View.GONE);
        }
    }
}
