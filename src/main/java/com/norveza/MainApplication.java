/*
 * Creates at most one analytics tracker per TrackerType on first request and returns the cached
 * one after that. The app tracker is built from a property ID string and every other type from an
 * XML config.
 */
package com.norveza;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MainApplication extends Application {
    private HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    /**
     * synchronized, so two threads asking for a new type cannot both create and store a tracker.
     */
    public final synchronized Tracker getTracker(TrackerType trackerType) {
        if (!this.trackers.containsKey(trackerType)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            Tracker t;
            if (trackerType == TrackerType.APP_TRACKER) {
                t = analytics.newTracker("UA-00000000-0");
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            t.enableAdvertisingIdCollection(true);
            this.trackers.put(trackerType, t);
        }
        return this.trackers.get(trackerType);
    }
}
