/*
 * Serves as the cancel button of the download prompt and dismisses the dialog whichever button was
 * pressed.
 */
package com.norveza;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
                                            
    DismissDialogClickListener(final FileDownloadListener owner) {
        super();
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int whichButton) {
        dialog.dismiss();
    }
}
