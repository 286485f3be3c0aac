/*
 * Holds an app's display label, icon and package name, which are set once in the constructor and
 * only read afterwards.
 */
package com.norveza.data;

import android.graphics.drawable.Drawable;

public final class AppInfo {
    private String label;
    private Drawable icon;
    private String packageName;

    public AppInfo(String label, Drawable icon, String packageName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }

    public final String getLabel() {
        return label;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final String getPackageName() {
        return packageName;
    }
}
