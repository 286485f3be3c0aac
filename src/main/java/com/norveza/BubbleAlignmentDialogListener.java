/*
 * Opens a single-choice dialog for bubble alignment when its view is clicked, checking the stored
 * "bubble_alignment" index and keeping the new dialog in a field that
 * BubbleAlignmentChoiceListener uses to update the summary and dismiss it.
 */
package com.norveza;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

final class BubbleAlignmentDialogListener implements View.OnClickListener {
    private SettingsFragment fragment;
    final CharSequence[] choices;
    final SharedPreferences preferences;
    final TextView summary;
    AlertDialog dialog;

    BubbleAlignmentDialogListener(SettingsFragment fragment, CharSequence[] choices,
            SharedPreferences preferences, TextView summary) {
        this.fragment = fragment;
        this.choices = choices;
        this.preferences = preferences;
        this.summary = summary;
    }

    @Override
    public final void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(fragment.getResources().getString(R.string.bubble_alignment));
        // Without a stored value, the second item, index 1, starts checked.
        builder.setSingleChoiceItems(choices, preferences.getInt("bubble_alignment", 1),
                new BubbleAlignmentChoiceListener(this));
        // The dialog is assigned before show, so the field is set by the time any item can be
        // tapped.
        dialog = builder.create();
        dialog.show();
    }
}
