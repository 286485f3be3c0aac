// Stand-in for Google Analytics' Logger: keeps the log level it is given.
package com.google.android.gms.analytics;

public final class Logger {
    private int logLevel;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }
}
