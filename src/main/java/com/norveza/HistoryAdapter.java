/*
 * Builds the history list's rows, one layout per RowType: an intro card, section labels, and page
 * rows inflated as the item, top or bottom of a section. Each row's type code is its ListView view
 * type. Recycled convertViews therefore come from a row of the same type, and their
 * HistoryViewHolder tag matches. Page rows show the title (falling back to the URL), the URL's
 * host, and an optional thumbnail loaded through Picasso.
 */
package com.norveza;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.data.ListRow;
import com.norveza.data.RowType;

import java.net.MalformedURLException;
import java.net.URL;

public final class HistoryAdapter extends ArrayAdapter<ListRow> {
	
	/**
	 * Type codes must lie between 0 and this count minus 1, as ListView requires of
	 * getItemViewType.
	 */
	private final int viewTypeCount = RowType.values().length;
	
	private final Activity activity;
	
	private final com.squareup.picasso.Picasso imageLoader;
	
	public HistoryAdapter(final Activity activity){
		super(activity, R.layout.history_list_section_item);
		this.activity = activity;
		this.imageLoader = com.squareup.picasso.Picasso.with(activity);
	}

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View v;
		// The view type is decoded back to a RowType, which chooses both the layout and how the
		// row is bound.
		final RowType t = RowType.fromCode(this.getItemViewType(position));
		if (convertView == null) {
			final LayoutInflater inflater = activity.getLayoutInflater();
			if(t == RowType.INTRO_CARD){
				// The intro card gets no holder tag. The binding below skips INTRO_CARD, so its
				// null holder is never read.
				v = new HowToCard(activity);
			}else if(t == RowType.SECTION_LABEL){
				v = inflater.inflate(R.layout.history_list_section_label, null);
            	HistoryViewHolder viewHolder = new HistoryViewHolder();
            	viewHolder.titleView = (TextView) v.findViewById(R.id.label);
            	v.setTag(viewHolder);
			}else{
				if(t == RowType.SECTION_ITEM){
					v = inflater.inflate(R.layout.history_list_section_item, null);
				}else if (t == RowType.SECTION_TOP){
					v = inflater.inflate(R.layout.history_list_section_top, null);
				}else{
					v = inflater.inflate(R.layout.history_list_section_bottom, null);
				}
            	HistoryViewHolder viewHolder = new HistoryViewHolder();
            	viewHolder.titleView = (TextView) v.findViewById(R.id.title);
            	viewHolder.iconView = (ImageView) v.findViewById(R.id.icon);
            	viewHolder.urlView = (TextView) v.findViewById(R.id.url);
            	v.setTag(viewHolder);
			}
        } else {
            v = convertView;
        }

        HistoryViewHolder holder = (HistoryViewHolder) v.getTag();
        final ListRow r = getItem(position);
        if(t == RowType.SECTION_LABEL){
        	holder.titleView.setText(r.getPage().getTitle());
        }else if(t != RowType.INTRO_CARD){
        	String title = r.getPage().getTitle();
        	if(title == null || title.isEmpty()){
        		holder.titleView.setText(r.getPage().getUrl());
        	}else{
        		holder.titleView.setText(title);
        	}
        	URL url;
			// A malformed URL shows no host and no icon, with 2 title lines.
			try {
				url = new URL(r.getPage().getUrl());
				holder.urlView.setText(url.getHost());
	        	final String imgUrl = r.getPage().getThumbnailUrl();
	        	if(imgUrl != null && !imgUrl.isEmpty()){
	        		// resize then centerCrop fills a 200 by 200 square, and tagging with the
	        		// activity groups these requests under it in Picasso.
	        		this.imageLoader.load(imgUrl).resize(200, 200).centerCrop().tag(this.activity).into(holder.iconView);
	        		holder.iconView.setVisibility(View.VISIBLE);
	        		// A thumbnail leaves room for 3 title lines; rows without one get 2.
	        		holder.titleView.setMaxLines(3);
	        	}else{
	        		holder.iconView.setVisibility(View.GONE);
	        		holder.titleView.setMaxLines(2);
	        	}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				holder.urlView.setText("");
				holder.iconView.setVisibility(View.GONE);
				holder.titleView.setMaxLines(2);
			}
        }
        return v;
    }

	@Override
	public int getItemViewType(int position) {
		return this.getItem(position).getType().getCode();
	}

	@Override
	public int getViewTypeCount() {
		return this.viewTypeCount;
	}
	
	@Override
	public boolean isEnabled(final int position) {
		// Section labels are headers only, so the list gives them no click or selection.
		return this.getItem(position).getType() != RowType.SECTION_LABEL;
	}
}
