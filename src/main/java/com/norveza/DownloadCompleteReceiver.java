package com.norveza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class DownloadCompleteReceiver extends BroadcastReceiver {
    private SavedItemsFragment fragment;

    DownloadCompleteReceiver(SavedItemsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Every broadcast reloads the list. Only one carrying a "download" extra also calls
        // downloadPending; just the key's presence is checked, not its value.
        fragment.reloadItems();

        Bundle b = intent.getExtras();
        if (b != null && b.containsKey("download")) {
            fragment.downloadPending();
        }
    }
}
