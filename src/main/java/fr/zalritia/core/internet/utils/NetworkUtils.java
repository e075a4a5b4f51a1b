package fr.zalritia.core.internet.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The state of the network of the device and its address on the local network.
 */
public class NetworkUtils {

    public static final int TYPE_NOT_CONNECTED = -1;

    /**
     * The type of the active connection (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE,
     * TYPE_ETHERNET...), or -1 without a connection.
     */
    @SuppressWarnings("deprecation")
    public static int getConnectivityStatus(Context context) {
        if (context == null) return TYPE_NOT_CONNECTED;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return TYPE_NOT_CONNECTED;
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return TYPE_NOT_CONNECTED;
        return info.getType();
    }

    /**
     * The IPv4 address of the device on its local network (first interface that is up and not a
     * loopback), or null.
     */
    public static String getIpAdress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) continue;
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return null;
        }
        return null;
    }

    /**
     * The first three parts of the device address with the last dot ("192.168.1."), to suggest
     * the address of another device of the same network; empty when there is no address.
     */
    public static String getIpPrefix() {
        String ip = getIpAdress();
        if (ip == null) return "";
        return ip.substring(0, ip.lastIndexOf('.') + 1);
    }
}
