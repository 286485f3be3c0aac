package com.norveza;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.os.a_2;

final class BackActionChoiceListener implements DialogInterface.OnClickListener {
    private BackActionDialogListener parent;

    BackActionChoiceListener(BackActionDialogListener dialogListener) {
        this.parent = dialogListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = parent.preferences.edit();
        // Any index is stored as is, with no range switch, and no analytics event is sent.
        editor.putInt("back_action", which);
        a_2.b(which);
        editor.apply();
        parent.summary.setText(parent.choices[which]);
        parent.dialog.dismiss();
    }
}
