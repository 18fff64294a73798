/*
 * Starts an AlarmManager schedule when the service is created. The alarm broadcasts an explicit
 * intent to Micro2in1Receiver, first 1000 ms after creation, and onDestroy cancels it.
 */
package com.evterio.smartmeter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

public class MicroUSBListenerService extends Service {



    @Override
    public void onCreate() {
        super.onCreate();

        Intent intent = new Intent(getApplicationContext(), Micro2in1Receiver.class);
        // The same component, request code and flags are rebuilt in onDestroy, so the
        // PendingIntent there matches this one and cancel finds it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 123456789, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // ELAPSED_REALTIME_WAKEUP counts from boot, including sleep, and wakes the device when the
        // alarm fires.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 0l, pendingIntent);

    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Intent intent = new Intent(getApplicationContext(), Micro2in1Receiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 123456789, intent, 0);
        ((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        super.onDestroy();
    }
}
