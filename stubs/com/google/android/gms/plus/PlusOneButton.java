/*
 * Stand-in for Google+'s PlusOneButton view (the real library is not served on Maven Central).
 * There is no +1 service behind it.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlusOneButton extends FrameLayout {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores both arguments; the real button binds to the URL for +1.
     */
    public void initialize(String url, int activityRequestCode) {
    }
}
