/*
 * Records a page visit in history and analytics once its title arrives, then resets the view's
 * LinkInfo for the next page. The method is synchronized, so two calls never interleave on the
 * shared lastUrl and LinkInfo.
 */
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

	public synchronized final void trackLinkOpen() {
		try {
			if(view.linkInfo.isDismissed()){
				return;
			}
			String url = view.linkInfo.getUrl();
			new URL(url);
			String title = view.linkInfo.getTitle();
			if(title != null && !title.isEmpty() && !title.startsWith("http://") && !title.startsWith("https://")){
				// Consecutive visits to the same URL add one history row, though analytics counts
				// each one.
				if(!url.equals(lastUrl)){
					lastUrl = url;
					view.database.addHistory(view.linkInfo);
				}
				Analytics.track("Link Opened").put("view", view.getCurrentMode().toString()).send();
			}
	    } catch (MalformedURLException e) {
	        // Sorry not a valid url
	    } finally {
	    	// Also runs after the dismissed return, so each page's info is handled once.
	    	view.linkInfo = new LinkInfo();
	    }
	}
	
}
