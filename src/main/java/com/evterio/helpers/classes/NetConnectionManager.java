/*
 * Reports whether the device has a connected network, asking the system connectivity service again
 * on every call.
 */
package com.evterio.helpers.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Needs the ACCESS_NETWORK_STATE permission.
 */
public class NetConnectionManager {
    private Context context;

    public NetConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * True when a network is active and connected.
     */
    public boolean isAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so that case reads as not
        // available.
        return networkInfo != null && networkInfo.isConnected();
    }
}
