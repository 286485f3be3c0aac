/*
 * Plain holder pairing one label TextView with one icon ImageView.
 */
package com.norveza;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViews {
	public TextView label;
	public ImageView icon;
}
