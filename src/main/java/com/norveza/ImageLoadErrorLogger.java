package com.norveza;

import android.util.Log;

import com.squareup.a.an;

/**
 * Only logs image load failures; the client passed in is not kept.
 */
final class ImageLoadErrorLogger implements an {

	ImageLoadErrorLogger(NorvezaChromeClient client){
	}

	@Override
	public final void a(Exception e) {
		Log.e("lh", "error", e);
	}

}
