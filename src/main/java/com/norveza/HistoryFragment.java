/*
 * Shows the stored history rows in a list inside a swipe-to-refresh container, and swaps to an
 * intro card when there are none. The views are wired in onActivityCreated, which ends by calling
 * onRefresh. Swipes, the refresh menu item and that first call all go through loadHistory, which
 * reads DatabaseHandler.getHistory into entries and then refills the adapter. The clear-all item
 * asks for confirmation only when the history count is above zero.
 */
package com.norveza;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.analytics.Analytics;
import com.norveza.data.DatabaseHandler;
import com.norveza.data.ListRow;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends Fragment 
implements SwipeRefreshLayout.OnRefreshListener {
	
	private SwipeRefreshLayout refreshLayout;
	ListView listView;
	HistoryAdapter adapter;
	/**
	 * Reused working list: loadHistory clears and refills it on every load, and whether it is
	 * empty picks which view is shown.
	 */
	private List<ListRow> entries;
	private View introCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is never invoked for this fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_history, container, false);
				
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Views are looked up here rather than in onCreateView because getView() only returns the
		// inflated layout after onCreateView has returned.
		this.refreshLayout = (SwipeRefreshLayout) this.getView().findViewById(R.id.history_container);
		this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setColorSchemeColors(
        		getResources().getColor(R.color.blue),
        		getResources().getColor(R.color.red),
        		getResources().getColor(R.color.color_accent)
        		);
				
		this.introCard = this.getView().findViewById(R.id.history_intro_card);
		
		// Must exist before the onRefresh call below, since loadHistory clears it.
		this.entries = new ArrayList<ListRow>();
        
		this.adapter = new HistoryAdapter(this.getActivity());
		
		this.listView = (ListView) this.refreshLayout.findViewById(R.id.list_view);
		
		this.listView.setDivider(null);
		this.listView.setDividerHeight(0);
		// Header and footer are added before setAdapter, which older ListView versions require.
		// The header also shifts item positions by one, so the click listeners see position 0 as
		// the spacer.
		this.listView.addHeaderView(Analytics.createSpacer(getActivity(), 10));	
	    this.listView.addFooterView(Analytics.createSpacer(getActivity(), 12));
	    
	    this.listView.setAdapter(this.adapter);
	    
	    this.listView.setOnItemClickListener(new HistoryItemClickListener(this));
	    this.listView.setOnItemLongClickListener(new HistoryItemLongClickListener(this));
				
		this.onRefresh();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_history, menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		final int id = item.getItemId();
		if (id == R.id.action_refresh) {
			this.onRefresh();
		} else if (id == R.id.action_clearall) {
			// With zero rows there is nothing to confirm, so a toast is shown instead of the
			// dialog.
			if(DatabaseHandler.getInstance(getActivity()).getHistoryCount() > 0){
			new AlertDialog.Builder(this.getActivity())
				.setMessage(this.getResources().getString(R.string.clear_history_msg))
				.setTitle(this.getResources().getString(R.string.clear_history_title))
				.setPositiveButton(this.getResources().getString(R.string.yes), new ClearHistoryDialogListener(this))
				.setNegativeButton(this.getResources().getString(R.string.cancel), new NoOpDialogListener(this))
				.show();
			} else {
				Toast.makeText(getActivity().getApplicationContext(), 
						getResources().getString(R.string.already_cleared), Toast.LENGTH_SHORT).show();
			}
		} else {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public final void onRefresh() {
		// loadHistory runs synchronously on this thread, so the indicator is set and cleared
		// within the same call.
		this.refreshLayout.setRefreshing(true);
		loadHistory();
		this.refreshLayout.setRefreshing(false);
	}
			
	final void loadHistory(){
		// adapter is null until onActivityCreated has run, so a call before then does nothing.
		if (this.adapter != null){
					
			List<ListRow> reloaded = DatabaseHandler.getInstance(getActivity())
				.getHistory();
			this.entries.clear();
			this.entries.addAll(reloaded);
			
			// In the empty branch only visibility and the card's texts change; the adapter keeps
			// the rows it last held, hidden along with the container.
			if (this.entries.isEmpty()){
				this.refreshLayout.setVisibility(View.GONE);
				this.introCard.setVisibility(View.VISIBLE);
				
				TextView title = (TextView) this.introCard.findViewById(R.id.title);
				title.setText(this.getResources().getString(R.string.history_intro));
				TextView detail = (TextView) this.introCard.findViewById(R.id.detail);
				detail.setText(this.getResources().getString(R.string.history_detail));
				
				ImageView img = (ImageView) this.introCard.findViewById(R.id.image);
				img.setImageResource(R.drawable.history_intro);
				this.introCard.findViewById(R.id.learn_more).setVisibility(View.GONE);
			}
			else {				
				// Replaces the adapter's rows wholesale, then notifies the list.
				this.adapter.clear();
				this.adapter.addAll(this.entries);
				this.adapter.notifyDataSetChanged();
				
				this.refreshLayout.setVisibility(View.VISIBLE);
				this.introCard.setVisibility(View.GONE);
			}
		}			
	}	
}
