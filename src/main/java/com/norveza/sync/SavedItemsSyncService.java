/*
 * Hosts a single sync adapter shared by every instance of this service, created under a lock in
 * the first onCreate, and hands the adapter's binder to the sync framework in onBind, which
 * Android calls only after onCreate.
 */
package com.norveza.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SavedItemsSyncService extends Service {

    private static final Object LOCK = new Object();

    private static SavedItemsSyncAdapter syncAdapter = null;

    @Override
    public void onCreate() {
        synchronized (LOCK) {
            if(syncAdapter == null) {
                syncAdapter = new SavedItemsSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
