/*
 * Logs a start entry and then runs SyncDataManager.syncData on the IntentService worker thread,
 * the same call GetUserDataAsync makes after a successful user download.
 */
package com.evterio.synchronization.services;

import android.app.IntentService;
import android.content.Intent;

import com.evterio.helpers.classes.LogManager;
import com.evterio.synchronization.managers.SyncDataManager;

public class SyncAllDataService extends IntentService{
    public SyncAllDataService(){
        super(SyncAllDataService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new LogManager().write(SyncAllDataService.class.getName(), "Started");

        new SyncDataManager().syncData(this);
    }
}
