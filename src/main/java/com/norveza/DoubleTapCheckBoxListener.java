/*
 * Toggles the checkbox on a click of its view; toggle goes through setChecked, so any change
 * listener on the box fires.
 */
package com.norveza;

import android.view.View;
import android.widget.CheckBox;

final class DoubleTapCheckBoxListener implements View.OnClickListener {
    private CheckBox checkBox;

    DoubleTapCheckBoxListener(SettingsFragment fragment, CheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        checkBox.toggle();
    }
}
