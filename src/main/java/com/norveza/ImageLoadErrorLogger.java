/*
 * Picasso listener that logs each failed image load's exception under tag lh, without the URI.
 */
package com.norveza;

import android.util.Log;

import com.squareup.picasso.Picasso;

final class ImageLoadErrorLogger implements Picasso.Listener {

	ImageLoadErrorLogger(NorvezaChromeClient client){
	}

	@Override
	public final void onImageLoadFailed(Picasso picasso, android.net.Uri uri, Exception e) {
		Log.e("lh", "error", e);
	}

}
