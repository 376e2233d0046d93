/*
 * Looks up the active network through ConnectivityManager once per call and answers whether it is
 * connected and whether it is Wi-Fi.
 */
package com.drabedex.android.guli.proguard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The state of the network connection. */
public class NetworkUtil {
    /**
     * Returns null when the service or an active network is unavailable; both callers treat null
     * as not connected.
     */
    private static NetworkInfo active(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context ctx) {
        NetworkInfo info = active(ctx);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context ctx) {
        NetworkInfo info = active(ctx);
        // Wi-Fi also requires a connected network, so a Wi-Fi network that is still connecting
        // reports false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
