package com.norveza;

import com.norveza.analytics.Analytics;

import java.net.MalformedURLException;
import java.net.URL;

final class LinkOpenTracker {
	
	private String lastUrl;
	
	private NorvezaView view;
	
	LinkOpenTracker(NorvezaView view){
		this.view = view;
	}

	/**
	 * History gets one entry per new URL. Analytics fires on every call whose title is real text
	 * and not a URL.
	 */
	public synchronized final void trackLinkOpen() {
		try {
			if(view.bridge.isDismissed()){
				return;
			}
			String url = view.bridge.getUrl();
			// Parsed only so that malformed URLs skip tracking.
			new URL(url);
			String title = view.bridge.getTitle();
			if(title != null && !title.isEmpty() && !title.startsWith("http://") && !title.startsWith("https://")){
				if(!url.equals(lastUrl)){
					lastUrl = url;
					view.prefs.addHistory(view.bridge);
				}
				Analytics.track("Link Opened").put("view", view.getCurrentMode().toString()).send();
			}
	    } catch (MalformedURLException e) {
	        // Sorry not a valid url
	    } finally {
	    	// Also runs after the dismissed return, so each bridge is handled once.
	    	view.bridge = new LinkInfo();
	    }
	}
	
}
