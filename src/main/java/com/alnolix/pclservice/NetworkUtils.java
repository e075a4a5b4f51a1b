/*
 * Answers whether the device has a network, and whether that network is Wi-Fi or cellular. Each
 * public check returns false when no ConnectivityManager is available. On API 23 and later it
 * tests the transport flags of the active network, read through getNetworkCapabilities. On older
 * releases it falls back to deprecated NetworkInfo queries, and the private isConnected overload
 * handles the Wi-Fi and mobile cases by scanning every network.
 */
package com.alnolix.pclservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

class NetworkUtils {

    /**
     * True when the active network carries any of the seven listed transports; a transport flag
     * alone does not prove working internet access.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean r = false;

        if (cm == null) {
            return r;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc = getNetworkCapabilities(cm);
            // Null capabilities mean there is no active network, so the result stays false.
            if (nc != null) {
                r = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN);
            }
        } else {
            //noinspection deprecation
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null NetworkInfo means there is no active network.
            r = info != null && info.isConnected();
        }
        return r;
    }

    /**
     * Wi-Fi Aware counts as Wi-Fi here; before API 23 any connected Wi-Fi network counts, even
     * when it is not the active one.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean r = false;

        if (cm == null) {
            return r;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc = getNetworkCapabilities(cm);
            if (nc != null) {
                r = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE);
            }
        } else {
            //noinspection deprecation
            r = isConnected(cm, ConnectivityManager.TYPE_WIFI);
        }
        return r;
    }

    /**
     * Only the cellular transport counts; before API 23 any connected mobile-type network counts.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean r = false;

        if (cm == null) {
            return r;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc = getNetworkCapabilities(cm);
            if (nc != null) {
                r = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            }
        } else {
            //noinspection deprecation
            r = isConnected(cm, ConnectivityManager.TYPE_MOBILE);
        }
        return r;
    }

    /**
     * Returns null when there is no manager or no active network, which every caller reads as not
     * connected.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static NetworkCapabilities getNetworkCapabilities(ConnectivityManager cm) {
        NetworkCapabilities result = null;

        if (cm == null) {
            return null;
        }

        Network n = cm.getActiveNetwork();
        if (n == null) {
            return null;
        }

        result = cm.getNetworkCapabilities(n);
        return result;
    }

    /**
     * Returns true at the first network whose NetworkInfo has the requested legacy type and is
     * connected; with no networks, or none matching, it returns false.
     */
    @SuppressWarnings({"deprecation", "RedundantSuppression"})
    private static boolean isConnected(ConnectivityManager cm, int type) {
        boolean result = false;

        for (Network n : cm.getAllNetworks()) {
            try {
                NetworkInfo ni = cm.getNetworkInfo(n);
                if (ni != null) {
                    if (ni.getType() == type && ni.isConnected()) {
                        result = true;
                        break;
                    }
                }
            } catch (NullPointerException e1) {
                // An exception from one network is absorbed; result is already false here because
                // the loop breaks on success, so the scan goes on to the next network.
                result = false;
            }
        }
        return result;
    }
}
