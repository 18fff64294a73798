/*
 * Runs on the IntentService worker thread, logs a start entry, then asks SyncDataManager to fetch
 * measurement data from the server; intent contents go unused.
 */
package com.evterio.synchronization.services;

import android.app.IntentService;
import android.content.Intent;

import com.evterio.helpers.classes.LogManager;
import com.evterio.synchronization.managers.SyncDataManager;

public class MeasurementSyncService extends IntentService {
    public MeasurementSyncService(){
        // The class name doubles as the worker thread's name.
        super(MeasurementSyncService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new LogManager().write(MeasurementSyncService.class.getName(), "Started");
        SyncDataManager syncDataManager = new SyncDataManager();
        syncDataManager.getMeasurementDataFromServer(this);
    }
}
