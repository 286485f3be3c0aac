// Stand-in for Google Analytics' Logger: the log level it is given changes nothing.
package com.google.android.gms.analytics;

public final class Logger {
    /**
     * Ignores the level, unlike the real Logger.
     */
    public void setLogLevel(int level) {
    }
}
