// Stand-in for Fabric's Logger: passes what it is handed to Android's log.
package io.fabric.sdk.android;

import android.util.Log;

public final class Logger {
    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
