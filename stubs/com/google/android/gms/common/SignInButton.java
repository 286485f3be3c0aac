/*
 * Stand-in for Google Play services' SignInButton (the real library is not served on Maven
 * Central). It is the app's own com.norveza.SignInButton view (sign-in drawable and label) with
 * the members the app calls on the Play services one.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;

public class SignInButton extends com.norveza.SignInButton {
    public static final int SIZE_WIDE = 1;
    public static final int COLOR_LIGHT = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Size and colour scheme are ignored here; the real button restyles itself.
     */
    public void setSize(int size) {
    }

    public void setColorScheme(int colorScheme) {
    }
}
