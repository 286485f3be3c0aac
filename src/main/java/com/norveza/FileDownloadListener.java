/*
 * Answers a WebView download by asking the user first. It builds an alert whose message names the
 * guessed file. OK starts the download through the confirm listener, and Cancel only dismisses the
 * dialog.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.norveza.analytics.DeviceInfo;

public final class FileDownloadListener implements DownloadListener {
    final Context context;
    
    public FileDownloadListener(final Context context) {
        super();
        
        this.context = context;
    }
    
    @Override
    public final void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
        AlertDialog.Builder dialogBuilder;
        // SDK levels above 14 use the device-default light theme; 14 and below use the builder's
        // default theme.
        if (DeviceInfo.sdkVersion > 14) {
            dialogBuilder = new AlertDialog.Builder(this.context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        else {
            dialogBuilder = new AlertDialog.Builder(this.context);
        }
        
        // The name is guessed from the URL, the Content-Disposition header and the MIME type;
        // endsWith is case-sensitive, so only the lowercase .apk suffix gets the stronger warning.
        final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
        String message;
        if (filename.endsWith(".apk")) {
            message = "This type of file might harm your device. Do you want to keep " + filename + " anyway? ";
        }
        else {
            message = "Do you want to download " + filename + " ?";
        }
        
        final AlertDialog alertDialog = dialogBuilder
            .setTitle("")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DownloadConfirmClickListener(this, url, userAgent, contentDisposition, mimetype))
            .setNegativeButton(android.R.string.cancel, new DismissDialogClickListener(this))
            .create()
        ;
        // Typed as a system alert window so the dialog is not tied to an activity window; the type
        // is set after create and before show.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

}
