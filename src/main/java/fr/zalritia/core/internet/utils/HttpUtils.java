package fr.zalritia.core.internet.utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

import fr.zalritia.core.CommonsCore;

/**
 * Connection checks before calling a web service.
 */
public class HttpUtils {

    /**
     * True when the device has a network connection.
     */
    public static boolean isConnected(Context context) {
        return NetworkUtils.getConnectivityStatus(context) != NetworkUtils.TYPE_NOT_CONNECTED;
    }

    public static boolean isConnected() {
        return isConnected(CommonsCore.getContext());
    }

    /**
     * The first address of the device that is not a loopback: IPv4 when asked, else IPv6 (without
     * its zone suffix, upper case). Empty when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) continue;
                    String host = address.getHostAddress();
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) return host;
                    if (!useIPv4 && !isIPv4) {
                        int zone = host.indexOf('%');
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase(Locale.ROOT);
                    }
                }
            }
        } catch (Exception ignored) {
            // no interface readable: no address
        }
        return "";
    }
}
