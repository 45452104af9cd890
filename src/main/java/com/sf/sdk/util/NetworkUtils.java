package com.sf.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sf.sdk.app.AppBootstrap;

/**
 * The application's current network state, as the system's ConnectivityManager reports it.
 */
public abstract class NetworkUtils {

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) AppBootstrap.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /**
     * The active network's type name, e.g. "WIFI" or "MOBILE", or "NONE" when not connected.
     */
    public static String getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
