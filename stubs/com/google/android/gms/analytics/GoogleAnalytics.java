// Stand-in for Google Analytics (not served on Maven Central): hands out Trackers that record
// what they are sent. No data leaves the device.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public Tracker newTracker(int configResId) {
        // The resource id is only put into the tracker's label; no XML configuration is read,
        // unlike the real library.
        return new Tracker("config:" + configResId);
    }
}
