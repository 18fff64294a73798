/*
 * On each broadcast it receives, asks NetConnectionManager whether a network is available. Only
 * when that reports true does it have a new MeasurementShareManager start sharing the unsent log;
 * otherwise nothing happens.
 */
package com.evterio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evterio.helpers.classes.NetConnectionManager;
import com.evterio.measurementshare.logic.MeasurementShareManager;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        final NetConnectionManager netConnectionManager = new NetConnectionManager(context);
        // Availability is read once, when each broadcast arrives.
        final boolean isNetworkConnection = netConnectionManager.isAvailable();
        if (isNetworkConnection) {
            MeasurementShareManager meausureShareManager = new MeasurementShareManager();
            meausureShareManager.startSharedUnsentLog(context);
        }
    }
}
