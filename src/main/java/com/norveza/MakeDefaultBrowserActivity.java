/*
 * Shows a fixed layout and has no other behaviour of its own.
 */
package com.norveza;

import android.app.Activity;
import android.os.Bundle;

public class MakeDefaultBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_make_default_browser);
    }

}
