package com.norveza;

import com.norveza.webview.ExtractionListener;

import de.jetwick.snacktory.JResult;

/**
 * Passes reader extraction results back into the view and its link info.
 */
final class ReaderCallbackImpl implements ExtractionListener {
	
	private NorvezaView view;
	
	ReaderCallbackImpl(NorvezaWebViewClient client, NorvezaView view){
		this.view = view;
	}
	
	@Override
	public final void onArticleReady(JResult result) {
		view.getLinkInfo().setImageUrl(result.getImageUrl());
	}

	@Override
	public final void onRedirect(String url) {
		view.setPageUrl(url);
		// Not an article: the page now shows in WEB mode, so its navigation is not sent back to the reader.
		view.setMode(ViewMode.WEB);
	}

	/**
	 * A failed extraction marks the link dismissed and switches the view to WEB mode.
	 */
	@Override
	public final void onError() {
		view.getLinkInfo().setDismissed(true);
		view.setMode(ViewMode.WEB);		
	}

}
