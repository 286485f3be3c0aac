/*
 * Event builder: track creates it, put collects properties with chaining, and send passes them to
 * Analytics.send. Each send call sends the current properties again.
 */
package com.norveza.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * One event: a name and its properties, handed to the tracker by send().
 */
public final class AnalyticsEvent {
    private final String name;
    private final Map<String, String> properties = new HashMap<String, String>();

    AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent put(String key, String value) {
        // A repeated key keeps the last value.
        properties.put(key, value);
        return this;
    }

    public void send() {
        Analytics.send(name, properties);
    }
}
