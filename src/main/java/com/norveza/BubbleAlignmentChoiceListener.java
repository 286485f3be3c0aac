/*
 * Stores the bubble alignment picked in the dialog built by BubbleAlignmentDialogListener, then
 * updates that listener's summary, closes its dialog and reports the change to analytics.
 */
package com.norveza;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.norveza.analytics.Analytics;

final class BubbleAlignmentChoiceListener implements DialogInterface.OnClickListener {
    private BubbleAlignmentDialogListener parent;

    BubbleAlignmentChoiceListener(BubbleAlignmentDialogListener dialogListener) {
        this.parent = dialogListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = parent.preferences.edit();
        // Only indexes 0 and 1 are written; any other index saves nothing, though the summary and
        // the event below still use it.
        switch (which) {
        case 0:
            editor.putInt("bubble_alignment", 0);
            editor.apply();
            break;
        case 1:
            editor.putInt("bubble_alignment", 1);
            editor.apply();
            break;
        }
        parent.summary.setText(parent.choices[which]);
        parent.dialog.dismiss();
        
        Analytics.track("Settings Changed")
            .put("bubble_alignment", Integer.toString(which))
            .send();
    }
}
