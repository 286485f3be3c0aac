/*
 * Mutable record of the current page's URL, title and preview image URL, plus a dismissed flag
 * that starts false. LinkOpenTracker reads one and then swaps in a fresh instance.
 */
package com.norveza;

public final class LinkInfo {
	private String url;
	private String title;
	private String imageUrl;
	private boolean dismissed = false;
	
	public final String getUrl() {
		return url;
	}
	public final void setUrl(String url) {
		this.url = url;
	}
	public final String getTitle() {
		return title;
	}
	public final void setTitle(String title) {
		this.title = title;
	}
	public final String getImageUrl() {
		return imageUrl;
	}
	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public final boolean isDismissed(){
		return this.dismissed;
	}
	
	public final void setDismissed(boolean v){
		this.dismissed = v;
	}
}
