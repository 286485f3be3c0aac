// Stand-in for Crashlytics' core kit: logs the exceptions it is handed.
package com.crashlytics.android.core;

import android.util.Log;

public final class CrashlyticsCore {
    /**
     * Only writes the exception to Logcat; the real kit also records it as a non-fatal issue.
     */
    public void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
