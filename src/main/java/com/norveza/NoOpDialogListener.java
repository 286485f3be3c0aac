/*
 * A dialog button listener that does nothing; the fragment passed to the constructor is not
 * stored.
 */
package com.norveza;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener
{
    NoOpDialogListener(HistoryFragment historyFragment) {}

    @Override
    public final void onClick(DialogInterface dialog, int whichButton){}
}
