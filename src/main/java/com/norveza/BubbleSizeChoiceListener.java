/*
 * Stores the bubble size picked in the dialog built by BubbleSizeDialogListener, then updates that
 * listener's summary, closes its dialog and sends a "Settings Changed" event with the index as
 * text.
 */
package com.norveza;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.norveza.analytics.Analytics;

final class BubbleSizeChoiceListener implements DialogInterface.OnClickListener {
    private BubbleSizeDialogListener parent;

    BubbleSizeChoiceListener(BubbleSizeDialogListener dialogListener) {
        this.parent = dialogListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = parent.preferences.edit();
        // Indexes 0, 1 and 2 are each saved as themselves; any other index saves nothing but still
        // reaches the summary and event below.
        switch (which) {
        case 0:
            editor.putInt("bubble_size", 0);
            editor.apply();
            break;
        case 1:
            editor.putInt("bubble_size", 1);
            editor.apply();
            break;
        case 2:
            editor.putInt("bubble_size", 2);
            editor.apply();
            break;
        }
        parent.summary.setText(parent.choices[which]);
        parent.dialog.dismiss();
        
        Analytics.track("Settings Changed")
            .put("bubble_size", Integer.toString(which))
            .send();
    }
}
