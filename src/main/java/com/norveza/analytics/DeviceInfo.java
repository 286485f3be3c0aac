/*
 * Holds two constants read elsewhere: the SDK level this process runs on and a fixed list of app
 * package names used by the demo.
 */
package com.norveza.analytics;

import android.os.Build;

/**
 * The device's SDK level and the apps in which users tap links, which the how-to demo points at.
 */
public final class DeviceInfo {
    /**
     * Read once when the class is first loaded, so it cannot change while the process runs.
     */
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /** AlarmReceiver and NorvezaDemoService read exactly 11 entries. */
    public static final String[] demoApps = {
            "com.facebook.katana",
            "com.twitter.android",
            "com.google.android.googlequicksearchbox",
            "com.facebook.orca",
            "com.whatsapp",
            "com.google.android.gm",
            "com.reddit.frontpage",
            "com.linkedin.android",
            "com.instagram.android",
            "com.tumblr",
            "org.telegram.messenger",
    };

    private DeviceInfo() {
    }
}
