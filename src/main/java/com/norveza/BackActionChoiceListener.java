/*
 * Applies the back-action item tapped in the dialog that BackActionDialogListener builds, using
 * that listener's preferences, summary, choices and dialog fields.
 */
package com.norveza;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import com.norveza.analytics.AppSettings;

final class BackActionChoiceListener implements DialogInterface.OnClickListener {
    private BackActionDialogListener parent;

    BackActionChoiceListener(BackActionDialogListener dialogListener) {
        this.parent = dialogListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = parent.preferences.edit();
        // The tapped index is stored as is, so saved values are positions in choices; reordering
        // choices changes what stored values mean.
        editor.putInt("back_action", which);
        AppSettings.setBackAction(which);
        editor.apply();
        parent.summary.setText(parent.choices[which]);
        // Tapping an item in a single-choice list does not close an AlertDialog, so it is
        // dismissed here.
        parent.dialog.dismiss();
    }
}
