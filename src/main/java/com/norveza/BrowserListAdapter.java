/*
 * Lists AppInfo entries as rows showing each app's label and icon, recycling row views through a
 * tag holder.
 */
package com.norveza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.data.AppInfo;

public final class BrowserListAdapter extends ArrayAdapter<AppInfo> {
    private final Context context;

    public BrowserListAdapter(Context context) {
        super(context, R.id.label);
        this.context = context;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        View rowView = view;
        // A row is inflated only when no recycled view is offered; the label and icon views found
        // here are kept in the row's tag so later binds skip findViewById.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with false applies the parent's layout params without attaching the
            // row, which the list attaches itself.
            rowView = inflater.inflate(R.layout.browser_list, parent, false);

            ItemViews holder = new ItemViews();
            holder.label = (TextView)rowView.findViewById(R.id.label);
            holder.icon = (ImageView)rowView.findViewById(R.id.icon);
            rowView.setTag(holder);
        }

        ItemViews holder = (ItemViews)rowView.getTag();
        holder.label.setText(getItem(position).getLabel());
        holder.icon.setImageDrawable(getItem(position).getIcon());

        return rowView;
    }
}
