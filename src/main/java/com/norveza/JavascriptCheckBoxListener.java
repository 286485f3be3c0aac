/*
 * Makes a click on its view toggle the checkbox, which through setChecked runs any change listener
 * the box has.
 */
package com.norveza;

import android.view.View;
import android.widget.CheckBox;

final class JavascriptCheckBoxListener implements View.OnClickListener {
    private CheckBox mCheckBox;

    JavascriptCheckBoxListener(SettingsFragment fragment, CheckBox checkBox) {
        mCheckBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
        mCheckBox.toggle();
    }
}
