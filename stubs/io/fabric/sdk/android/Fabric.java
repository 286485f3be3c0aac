// Stand-in for Fabric (not served on Maven Central): logs the kits it is started with and hands
// out a Logger that writes to Android's log.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private static final Logger logger = new Logger();

    private Fabric() {
    }

    /**
     * Only logs each kit's class name, unlike Fabric, which initializes the kits.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
        }
    }

    public static Logger getLogger() {
        return logger;
    }
}
