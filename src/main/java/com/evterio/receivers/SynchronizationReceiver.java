/*
 * Receives a broadcast carrying an integer sync_flag extra and clears the matching running-sync
 * flag in the SyncFlagsModel held by App. It then writes a log entry with the received value.
 */
package com.evterio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evterio.App;
import com.evterio.helpers.classes.LogManager;
import com.evterio.synchronization.helpers.SyncFlagsModel;

/**
 * Osluškivač za završetak sinhronizacije
 */
public class SynchronizationReceiver extends BroadcastReceiver {

    public SynchronizationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SyncFlagsModel syncFlags = ((App) context.getApplicationContext()).getSyncFlags();
        // A missing extra yields -1. Like any value outside 0 to 4, it matches no case, so no flag
        // changes, but the value is still logged below.
        int syncFlag = intent.getIntExtra("sync_flag", -1);
        // 0 - opšta, 1 - namirnice, 2 - aktivnosti, 3 - merenja, 4 - korisnik
        switch (syncFlag) {
            case 0:
                syncFlags.setIsGeneralSyncRunning(false);
                break;
            case 1:
                syncFlags.setIsIngredientSyncRunning(false);
                break;
            case 2:
                syncFlags.setIsActivitySyncRunning(false);
                break;
            case 3:
                syncFlags.setIsMeasurementSyncRunning(false);
                break;
            case 4:
                syncFlags.setIsUserSyncRunning(false);
                break;
        }
        new LogManager().write("Sync received", String.valueOf(syncFlag));
    }
}
