/*
 * Background task that keeps sending a UDP Connect Request to one terminal, known by address and
 * MAC, until quit() is called. Every 500 ms a round runs, as long as setPclIsConnected has not
 * reported a connection and a network is up. Each round checks the target address: if it is
 * unreachable, the task looks up the terminal's current IP by MAC in the pclUtilities list; if it
 * stays reachable for several rounds, it switches to the Wi-Fi subnet broadcast address. The
 * request is encoded natively with this device's IPv4 address, name, MAC and SSL flag, then sent
 * to port 65004.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

class SendConnectIpTerminals extends AsyncTask<Void, Void, Boolean> {

    /**
     * The check post-increments against this value, so broadcast fires on the seventh consecutive
     * reachable round: counts 0 to 5 pass, and the round that sees 6 switches.
     */
    static final int TRIES_ON_REACHABLE_BEFORE_BROADCAST = 5;
    static final String TAG = "PCLSERVICELIB_2.14.02";
    private static final int DISCOVER_SEND_PORT = 65004;
    Context context;
    String name;
    /**
     * Current target; a MAC lookup or the broadcast fallback can replace it in later rounds.
     */
    InetAddress connectRequestAdress;
    String macAddress;
    boolean isSSL = false;

    private boolean exitTask = false;
    private boolean pclIsConnected = false;
    private PclUtilities pclUtilities;

    public SendConnectIpTerminals(Context context, PclUtilities pclUtilities, String name, String adress, String macAddress, boolean isSSL) {
        this.context = context;
        this.pclUtilities = pclUtilities;
        this.name = name;
        // A null or unresolvable address gives the Wi-Fi broadcast address instead.
        this.connectRequestAdress = getInetAddress(context, adress);
        this.macAddress = macAddress;
        this.isSSL = isSSL;
    }

    /**
     * The loop ends after the round in progress, including its 500 ms sleep.
     */
    public void quit() {
        exitTask = true;
    }

    /**
     * While true, rounds send nothing and keep the reachable-round count at zero.
     */
    public void setPclIsConnected(boolean connected) {
        this.pclIsConnected = connected;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean success = false;
        int numTries = 0;

        DatagramSocket clientSocket = null;

        // The finally block closes each round's fresh socket and sleeps 500 ms, so failed rounds
        // are retried at the same pace.
        while (!exitTask) {
            try {
                if ((pclIsConnected == false) && (NetworkUtils.isConnected(context))) {
                    // Send a Connect Request over UDP
                    clientSocket = new DatagramSocket();

                    // If the address is unreachable, look for the terminal's current address by its MAC address;
                    // if it stays reachable without connecting, fall back to broadcast
                    long startTime = System.currentTimeMillis();
                    // Waits up to 500 ms for an echo reply or a TCP connection from the target.
                    if (connectRequestAdress.isReachable(500) == false) {
                        PclLog.i(TAG, connectRequestAdress.getHostAddress() + " unreachable");
                        java.util.Collection<PclUtilities.IpTerminal> ipTerminals = pclUtilities.getIPTerminals();
                        for (PclUtilities.IpTerminal ipTerminal : ipTerminals) {
                            // The first terminal with the same MAC whose IP resolves becomes the
                            // target; if none matches, the address stays as it was and the next
                            // round tries again.
                            if (macAddress.equals(ipTerminal.getMac()) == true) {
                                PclLog.d(TAG, "same mac address found: " + ipTerminal);
                                try {
                                    connectRequestAdress = InetAddress.getByName(ipTerminal.getIp());
                                    ipTerminal.activate();
                                    break;
                                } catch (UnknownHostException e) {
                                    PclLog.w(TAG, Log.getStackTraceString(e));
                                }
                            }
                        }
                        // Any unreachable round restarts the count, so only consecutive reachable
                        // rounds lead to broadcast.
                        numTries = 0;
                    } else {
                        if (numTries++ > TRIES_ON_REACHABLE_BEFORE_BROADCAST) {
                            PclLog.i(TAG, "reachable address does not connect. Trying broadcast");
                            connectRequestAdress = getInetAddress(context, null);
                            // A socket needs SO_BROADCAST set before it can send to a broadcast
                            // address.
                            clientSocket.setBroadcast(true);
                            numTries = 0;
                        }
                    }
                    Log.w(TAG, "isreachable " + (System.currentTimeMillis() - startTime));


                    // Encode a Connect Request
                    int[] encLength = new int[1];
                    // The encoder writes into this 200-byte buffer and stores the encoded size in
                    // encLength[0].
                    byte[] tlvBuffer = new byte[200];

                    // 0 when no site-local IPv4 address exists; the int cast below keeps the low
                    // 32 bits.
                    long ipAddress = getIPAddress();

                    byte[] macBytes = macStringToByteArray(macAddress);
                    success = encodeConnectRequestC((int) ipAddress,
                            name.getBytes(), name.length(), macBytes, macBytes.length,
                            isSSL ? 1 : 0, tlvBuffer, encLength);

                    PclLog.d(TAG, "encodeConnectRequest:name=" + name + " mac=" + macAddress + " to " + connectRequestAdress.getHostAddress());
                    if (success) {
                        DatagramPacket sendPacket = new DatagramPacket(tlvBuffer, encLength[0],
                                connectRequestAdress, DISCOVER_SEND_PORT);
                        clientSocket.send(sendPacket);
                    } else {
                        // Thrown so that the catch logs it and the finally closes the socket
                        // before the next try.
                        throw new Exception("Unable to encode TLV_Tree");
                    }
                } else {
                    numTries = 0;
                }
            } catch (Exception ex) {
                Log.e(TAG, Log.getStackTraceString(ex));
            } finally {
                if (clientSocket != null) {
                    clientSocket.close();
                    clientSocket = null;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Log.w(TAG, Log.getStackTraceString(e));
                }
            }
        }

        return success;
    }

    /**
     * Each colon-separated part is read as hex and cut to its low 8 bits, e.g. "00:1a:ff:10:20:30"
     * gives 0x00, 0x1A, 0xFF (-1 as a Java byte) and so on; fewer than six parts leave trailing
     * zero bytes.
     */
    private static byte[] macStringToByteArray(String mac) {
        String[] macAddressParts = mac.toLowerCase().split(":");

        // convert hex string to byte values
        byte[] macAddressBytes = new byte[6];

        for (int i = 0; i < macAddressParts.length ; i++) {
            Integer hex = Integer.parseInt(macAddressParts[i], 16);
            macAddressBytes[i] = hex.byteValue();
        }

        return macAddressBytes;
    }

    /**
     * Returns the first site-local IPv4 address in interface order (10/8, 172.16/12 or
     * 192.168/16), skipping IPv6 ones by their colon; returns 0 when none is found or enumeration
     * fails.
     */
    public long getIPAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isSiteLocalAddress()) {
                        continue;
                    }
                    String ip = addr.getHostAddress();
                    if (ip.indexOf(':') < 0) {
                        return ipToLong(ip);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(getClass().getName(), "Error:" + ex);
        }
        return 0;
    }

    public long ipToLong(String ip) {
        String[] ipAddressInArray = ip.split("\\.");
        long result = 0;
        // the first octet ends up in the lowest byte
        for (int i = 0; i < ipAddressInArray.length; i++) {
            int ip2 = Integer.parseInt(ipAddressInArray[i]);
            result += ip2 * Math.pow(256, i);
        }
        return result;
    }

    /**
     * Resolves the given address; when it is null or fails to resolve, returns the directed
     * broadcast address of the Wi-Fi DHCP subnet.
     */
    private InetAddress getInetAddress(Context context, String address) {
        if (address != null) {
            try {
                return InetAddress.getByName(address);
            } catch (UnknownHostException e) {
                PclService.PclLog.w(TAG, Log.getStackTraceString(e));
            }
        }

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi.getDhcpInfo();

        int ip = dhcpInfo.ipAddress;
        int mask = dhcpInfo.netmask;

        int broadcast = ip & mask | ~mask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Byte k comes from bits 8k to 8k+7, so the lowest byte of the int becomes the first
            // octet.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        InetAddress broadcastAddress = null;
        try {
            broadcastAddress = InetAddress.getByAddress(quads);
        } catch (UnknownHostException e) {
            Log.i(getClass().getName(), "Error" + e);
        }
        return broadcastAddress;
    }

    /**
     * Implemented in native code; the caller treats its return as encoding success and length[0]
     * as the number of bytes to send.
     */
    private native boolean encodeConnectRequestC(int address, byte[] name, int nameLength,
                                                 byte[] macAddress, int macAddressLength, int ssl, byte[] tlvBuffer, int[] length);
}
