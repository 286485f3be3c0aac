/*
 * Opens a single-choice dialog for the back action when its view is clicked. Each click builds a
 * fresh dialog, marks the stored "back_action" index as checked and keeps the dialog in a field
 * that BackActionChoiceListener reads to dismiss it.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

final class BackActionDialogListener implements View.OnClickListener {
    private SettingsFragment fragment;
    final CharSequence[] choices;
    final SharedPreferences preferences;
    final TextView summary;
    AlertDialog dialog;

    BackActionDialogListener(SettingsFragment fragment, CharSequence[] choices,
            SharedPreferences preferences, TextView summary) {
        this.fragment = fragment;
        this.choices = choices;
        this.preferences = preferences;
        this.summary = summary;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(fragment.getResources().getString(R.string.back_action));
        // With no stored value, the first item, index 0, starts checked.
        builder.setSingleChoiceItems(choices, preferences.getInt("back_action", 0),
                new BackActionChoiceListener(this));
        dialog = builder.create();
        dialog.show();
    }
}
