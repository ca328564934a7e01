/*
 * Answers whether an active network is connected, using the system connectivity service obtained
 * through the application context.
 */
package com.valmerix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device has a network connection now.
 */
public class ConnectivityHelper {

    private final ConnectivityManager connectivityManager;

    private ConnectivityHelper(Context context) {
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Each call builds a new helper; holding only the application context keeps no screen alive.
     */
    public static ConnectivityHelper getInstance(Context context) {
        return new ConnectivityHelper(context);
    }

    public boolean isConnected() {
        // A missing service and no active network both count as not connected.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
