/*
 * Handles the confirm button of the download prompt. It shows a short downloading toast and passes
 * the URL, user agent, content disposition and MIME type, captured from the WebView's download
 * callback, to the analytics download helper. It then sets the load-in-current-tab flag.
 */
package com.norveza;

import android.content.DialogInterface;
import android.widget.Toast;

import com.norveza.analytics.Analytics;
import com.norveza.analytics.AppSettings;

final class DownloadConfirmClickListener implements DialogInterface.OnClickListener {
    private FileDownloadListener owner;
    private String url;
    private String userAgent;
    private String contentDisposition;
    private String mimetype;
    
    DownloadConfirmClickListener(final FileDownloadListener owner,
            final String url, final String userAgent, final String contentDisposition, final String mimetype) {
        
        super();
        this.owner = owner;
        
        this.url = url;
        this.userAgent = userAgent;
        this.contentDisposition = contentDisposition;
        this.mimetype = mimetype;
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        Toast.makeText(
            this.owner.context,
            this.owner.context.getResources().getString(R.string.downloading_file),
            Toast.LENGTH_SHORT
        ).show();
        
        Analytics.downloadFile(this.owner.context, this.url, this.userAgent, this.contentDisposition, this.mimetype);
        
        // The next URL intent that finds a current head reads this flag, loads into that head's
        // view instead of opening a new head, and clears it.
        AppSettings.setLoadInCurrentTab(true);
    }
}
