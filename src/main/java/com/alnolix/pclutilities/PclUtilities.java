/*
 * Finds payment-terminal companions reachable over Bluetooth, USB, serial ports and UDP broadcast
 * replies on the local network, and records which one the user has activated. Each transport has a
 * lookup path that builds Companion objects: Bluetooth by address prefix, USB and serial by
 * writing ATI and parsing the returned name, and IP by decoding UDP replies in native code. Every
 * activate() writes one string into a private file of the configured package. Each lookup reads
 * that file back to mark the matching companion as activated. Static state is shared by all
 * instances: the log settings, the prefix list, the USB probe table, the error notifier and the
 * currently opened USB companion.
 */
package com.alnolix.pclutilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import android_serialport_api.lib.SerialPort;
import android_serialport_api.lib.SerialPortFinder;

import com.getkeepsafe.relinker.ReLinker;
import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Utilities for PCL and Common Application to search companions
 */
public class PclUtilities {
    public static final String IPTERMINAL_MSG_KEY = "IPTERMINAL";
    /**
     * Tag used for every logcat line and file log entry written by this class.
     */
    static final String TAG = "PCLUTIL_2.14.02";
    private static final String UTF_8 = "UTF-8";
    private static final String FILE_NAME = "PclUtilitiesLog.txt";
    private static final String FILE_NAME_0 = "PclUtilitiesLog0.txt";
    /**
     * Size limit for the log file; changeLogFile rotates the file once it grows past this many
     * bytes.
     */
    private static final long MAX_FILE_LENGTH = 1048576; // 1MB
    /**
     * Static, so the last constructor that sets it decides logging for every instance and for the
     * static helpers.
     */
    private static boolean mLogEnabled = true;
    /**
     * When true, warnings and errors go only to logcat; when false, PclLog.w and PclLog.e also
     * append them to the log file.
     */
    private static boolean mSetLogCat = false;
    /**
     * Serializes appends and rotation of the log file across threads.
     */
    private static Object mFileLock = new Object();
    /**
     * Folder that overrides the app's external files directory for the log file; only the second
     * constructor sets it.
     */
    private static String mLogPathFolder;
    /**
     * Guards the activation file so that storeCompanion and getStoredCompanion never overlap.
     */
    private static Object mActivateFileLock = new Object();
    /**
     * Single static notifier that receives every USB error and holds the registered USB error
     * listeners.
     */
    private static UsbError mUsbError = new UsbError();
    /**
     * Guards mUsbCompanionOpenned, which the USB companions and the lookups read and write from
     * different threads.
     */
    private static Object mUsbDeviceLock = new Object();
    /**
     * USB companion whose openDevice last returned a connection, or null after closeDevice;
     * lookups return it as it is instead of probing that device again.
     */
    private static UsbCompanion mUsbCompanionOpenned = null;

    // Parameters
    private static Context mAppContext = null;
    /**
     * Package whose private files hold the activation record; storeCompanion and
     * getStoredCompanion open it through createPackageContext.
     */
    private String mPackageName = null;
    /**
     * Name of the activation file inside that package.
     */
    private String mFileName = null;

    // Bluetooth
    private BluetoothAdapter mBtAdapter;
    /**
     * Holds the last activation string read by GetPairedCompanions or getIPTerminals; it is kept
     * only between those calls.
     */
    private String sbtAddressRead;
    /**
     * Static list of Bluetooth address prefixes. Every constructor call appends the built-in
     * prefixes again, so repeated entries only repeat the startsWith checks.
     */
    private static List<String> btIdsTelium = new ArrayList<String>();

    // Usb
    private UsbManager mUsbManager = null;
    /**
     * Static table of vendor/product pairs mapped to the CDC ACM driver; every UsbSerialProber
     * here is built from it, so a device missing from it is never probed.
     */
    private static ProbeTable mProbeTable = new ProbeTable();
    /**
     * Wraps the native serial port library used to list device paths.
     */
    private SerialPortFinder mSerialPortFinder = new SerialPortFinder();

    private static final int DISCOVER_SEND_PORT = 65004;
    /**
     * Local UDP port bound for discovery replies; SO_REUSEADDR is set so a socket left over from
     * an earlier scan does not block the bind.
     */
    private static final int DISCOVER_RCV_PORT = 65003;
    /**
     * Each receive blocks at most this long, so a silent network ends a scan after 5 timeouts,
     * about 2.5 seconds.
     */
    private static final int DISCOVER_RCV_TIMEOUT = 500; // milliseconds
    /**
     * Number of counted events (timeouts or decoded replies) before a discovery scan stops.
     */
    private static final int MAX_RCV_UDP_PACKET = 5;
    /**
     * Identification request written to USB and serial ports; the reply is expected to carry the
     * device name followed by "\r\n\r\nOK\r\n".
     */
    private static final String ATI = "ATI\r";

    /**
     * Turning this on keeps later warnings and errors out of the log file.
     */
    public void setLogCat(boolean aEnable) {
        mSetLogCat = aEnable;
    }

    public boolean getLogCatSet() {
        return mSetLogCat;
    }

    /**
     * Builds the timestamp with a new SimpleDateFormat on each call, so no formatter instance is
     * shared between threads.
     */
    private static String getDateTimeStamp() {
        Date dateNow = Calendar.getInstance().getTime();
        return new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(dateNow);
    }

    /**
     * Maps android.util.Log levels to three-letter file tags; VERBOSE and any other value, such as
     * ASSERT, become "VRB".
     */
    private static String getLevel(int aLevel) {
        switch (aLevel) {
            case Log.ERROR:
                return new String("ERR");
            case Log.WARN:
                return new String("WRN");
            case Log.INFO:
                return new String("INF");
            case Log.DEBUG:
                return new String("DBG");
        }
        return new String("VRB");
    }

    /**
     * Appends one line ("timestamp level tag message" ending in CRLF) to the log file, then checks
     * the file size for rotation. Nothing is written before a constructor has set the context.
     */
    private static void logToFile(int aLevel, String aTag, String aMessage) {
        if (mAppContext == null) return;
        synchronized (mFileLock) {
            File logFile = null;
            FileWriter fileWriter = null;
            try {
                // By default the file goes in the app's external files directory; a non-null
                // mLogPathFolder replaces that folder.
                String path = mAppContext.getExternalFilesDir(null) + "/" + FILE_NAME;
                if (null != mLogPathFolder) path = mLogPathFolder + "/" + FILE_NAME;
                logFile = new File(path);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // The true flag opens the file in append mode, so entries from earlier runs are
                // kept until rotation.
                fileWriter = new FileWriter(logFile, true);
                fileWriter.write(String.format("%1s %2s %3s %4s\r\n", getDateTimeStamp(), getLevel(aLevel), aTag, aMessage));

            } catch (IOException e) {
                // Logged straight to logcat rather than through PclLog.e, which would call back
                // into this method.
                Log.e(aTag, "Unable to log exception to file: " + aTag + " " + aMessage);
                e.printStackTrace();
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs while the lock is still held, so no other thread can write between the size
            // check and the rename.
            changeLogFile(logFile);
        }
    }

    /**
     * Keeps at most two files: once the current file passes 1 MB (for example 1,048,577 bytes),
     * the old backup is deleted, the current file is renamed to the backup name and a new empty
     * file is created. A null file, left when the path could not be built, is ignored.
     */
    private static void changeLogFile(File aLogFile) {
        if (aLogFile != null) {
            if (aLogFile.length() > MAX_FILE_LENGTH) {
                try {
                    File logFile0 = new File(aLogFile.getParent(), FILE_NAME_0);
                    logFile0.delete();
                    // The fresh file is created only if the rename succeeded; otherwise the
                    // oversized file is kept and this check runs again after the next append.
                    if (aLogFile.renameTo(logFile0)) {
                        logFile0 = new File(aLogFile.getParent(), FILE_NAME);
                        logFile0.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the static application context, loads the four native libraries through ReLinker, gets
     * the USB service and fills the built-in Bluetooth prefixes and USB product table. Logging
     * keeps its static defaults.
     */
    public PclUtilities(Context aContext, String aPackageName, String aFileName) {
        mAppContext = aContext;
        // The native libraries must be loaded before any native discovery method or SerialPort is
        // used.
        ReLinker.recursively().loadLibrary(mAppContext, "pclutilapi");
        ReLinker.recursively().loadLibrary(mAppContext, "pcl_serial_port");
        ReLinker.recursively().loadLibrary(mAppContext, "pcltools");
        ReLinker.recursively().loadLibrary(mAppContext, "tlvtree");
        mPackageName = aPackageName;
        mFileName = aFileName;
        // getSystemService may return null on devices without USB host support; getUsbDevices and
        // getUsbCompanions then return null.
        mUsbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        initBtAddress();
        initVidPid();
    }

    /**
     * Same setup as the other constructor, but it also sets the static log switches and log
     * folder, which then apply to every instance. It loads only the pclutilapi library.
     */
    public PclUtilities(Context aContext, String aPackageName, String aFileName, boolean aLogEnbl, boolean aSetLogCat, String aPackagingFolder) {
        mAppContext = aContext;
        ReLinker.recursively().loadLibrary(mAppContext, "pclutilapi");
        mPackageName = aPackageName;
        mFileName = aFileName;
        mLogEnabled = aLogEnbl;
        mSetLogCat = aSetLogCat;
        mLogPathFolder = aPackagingFolder;
        mUsbManager = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
        initBtAddress();
        initVidPid();
    }

    /**
     * To access to new Bt companions,
     * you have to add them by using this method.
     *
     * @param aBtAddress Bt mac address prefix
     * @return true if the Bt companion is accepted
     */

    public boolean AddAuthorizedBTAddr(String aBtAddress) {
        // Accepts only a three-octet hex prefix such as "AB:CD:EF". Matching later uses a
        // case-sensitive startsWith on the full device address.
        if (Pattern.matches("[A-Fa-f0-9]{2}:[A-Fa-f0-9]{2}:[A-Fa-f0-9]{2}", aBtAddress)) {
            btIdsTelium.add(aBtAddress);
            return true;
        } else {
            return false;
        }
    }

    /**
     * To access to new USB companions,
     * you have to add them by using this method.
     *
     * @param aVendorId  USB vendor Id
     * @param aProductId USB product Id
     * @return true if the USB companion is accepted
     */
    public boolean AddAuthorizedVidPid(int aVendorId, int aProductId) {
        // Adds the pair to the shared static table and always returns true. getUsbDevices and
        // getUsbCompanions still drop devices whose vendor id fails the vendor check.
        mProbeTable.addProduct(aVendorId, aProductId, CdcAcmSerialDriver.class);
        return true;
    }

    /**
     * Add a error USB listener
     *
     * @param aEventListener Listener
     */
    public void addUsbErrorEventListener(UsbError.EventListener aEventListener) {
        mUsbError.addEventListener(aEventListener);
        return;
    }

    /**
     * Remove a error USB listener
     *
     * @param aEventListener Listener
     */
    public void removeUsbErrorEventListener(UsbError.EventListener aEventListener) {
        mUsbError.removeEventListener(aEventListener);
        return;
    }

    /**
     * Logs the event as a warning, which also reaches the file log, and records it in the shared
     * UsbError object that holds the listeners.
     */
    private void notifyUsbErrorEvent(UsbError.Type aType, UsbDevice aUsbDevice, String aInfo) {
        PclLog.w(TAG, new UsbError.Event(aType, aUsbDevice, aInfo).toString());
        mUsbError.setInfo(aType, aUsbDevice, aInfo);
    }

    /*
     * Get the list of telium terminals
     * @return The list of IpTerminal object if they are retrieved, empty list if not
     *
     */
    private Set<IpTerminal> retrieveIpTerminals(Handler aHandler) {
        Set<IpTerminal> lTerminals = new HashSet<IpTerminal>();
        // 512 bytes is the largest datagram kept; the socket truncates longer replies to this
        // size.
        byte[] lByteRcvBuf = new byte[512];
        DatagramPacket lDgpRecv = new DatagramPacket(lByteRcvBuf, lByteRcvBuf.length);
        DatagramSocket lDgSock = null;

        try {
            // Creating the socket unbound lets setReuseAddress take effect before bind.
            lDgSock = new DatagramSocket(null); // Construct the socket with no socket-address and unbind
            lDgSock.setReuseAddress(true);      // Enable re-use
            lDgSock.setSoTimeout(DISCOVER_RCV_TIMEOUT);   // Set timeout
            lDgSock.bind(new InetSocketAddress(DISCOVER_RCV_PORT));

            int i = 0;
            while (i < MAX_RCV_UDP_PACKET) {
                try {  // Retrieve broadcast responses
                    lDgSock.receive(lDgpRecv);
                } catch (IOException ioe) {
                    PclLog.d(TAG, "Socket receive timeout: no udp packet received");
                    ++i;
                    continue;
                }

                // New buffers for each packet, so a shorter name never keeps bytes from the
                // previous reply.
                byte[] lTerminalName = new byte[128];
                byte[] lMacAddr = new byte[6];
                if (decodeBroadcastNetworkResponse(lDgpRecv.getData(), lDgpRecv.getLength(), lTerminalName, lTerminalName.length, lMacAddr, lMacAddr.length)) {
                    // trim() strips the trailing NUL padding left in the 128-byte name buffer.
                    // getAddress().toString() starts with "/", which substring(1) removes. TLS is
                    // set to 0 for discovered terminals.
                    IpTerminal lTerminal = new IpTerminal(new String(lTerminalName, UTF_8).trim(), byteArrayToStringMacAddress(lMacAddr), lDgpRecv.getAddress().toString().substring(1), 0);
                    // Relies on IpTerminal.equals, so a terminal that answers twice with the same
                    // name, ip and mac is added and posted only once.
                    if (!lTerminals.contains(lTerminal)) {
                        lTerminals.add(lTerminal);
                        PclLog.d(TAG, "Terminal=" + lTerminal.toString());
                        if (aHandler != null) {
                            // The message goes through the handler's queue, so the UI receives
                            // each terminal while the scan is still running.
                            Message lMsg = new Message();
                            Bundle lBundle = new Bundle();
                            lBundle.putSerializable(IPTERMINAL_MSG_KEY, lTerminal);
                            lMsg.setData(lBundle);
                            aHandler.sendMessage(lMsg);
                        }
                    }
                } else {
                    // Undecodable packets are not counted
                    PclLog.e(TAG, "Unable to decode TLV_Tree in udp packet received");
                    continue;
                }
                ++i;
            }

            lDgSock.close();
        } catch (Exception e) {
            // Any other exception ends the scan without logging; whatever terminals were collected
            // so far are still returned.
            if (e instanceof SocketException) {
                PclLog.e(TAG, "Unable to create the socket to receive udp packet from telium terminals" + e.getMessage());
            }
        } finally {
            if (lDgSock != null) lDgSock.close();
        }

        return lTerminals;
    }

    /**
     * Formats each byte as two uppercase hex digits plus a colon, then drops the final colon. For
     * example, {0x00, 0x1D, 0xFA, 0x01, 0x02, 0x03} gives "00:1D:FA:01:02:03"; %02X prints
     * negative bytes as unsigned. Needs at least one byte, because the last character is deleted.
     */
    private String byteArrayToStringMacAddress(byte[] aByteArray) {
        StringBuilder lSb = new StringBuilder();
        for (byte lB : aByteArray) {
            lSb.append(String.format("%02X:", lB));
        }
        lSb.deleteCharAt(lSb.length() - 1);
        return lSb.toString();
    }

    /**
     * Forwards to the native encoder, which fills aRequest and aResult.
     */
    private boolean encodeBroadcastNetworkRequest(byte[] aRequest, byte[] aFieldsTable, int[] aResult) {
        return encodeBroadcastNetworkRequestC(aRequest, aFieldsTable, aResult);
    }

    /**
     * The native decoder fills the name and MAC buffers up to the given lengths and returns false
     * when the datagram cannot be decoded.
     */
    private boolean decodeBroadcastNetworkResponse(byte[] aRequest, int aRequestLen, byte[] aTerminalName, int aTerminalNameLen, byte[] aMacAddressBuff, int aMacAddressBuffLength) {
        return decodeBroadcastNetworkResponseC(aRequest, aRequestLen, aTerminalName, aTerminalNameLen, aMacAddressBuff, aMacAddressBuffLength);
    }

    /**
     * Registers the built-in vendor/product pairs, all mapped to the CDC ACM driver. Every vendor
     * id here is one of the three accepted by the vendor check.
     */
    private void initVidPid() {
        AddAuthorizedVidPid(0x079B, 0x0028);  // Telium2 USB
        AddAuthorizedVidPid(0x079B, 0x008C);  // Telium2 Virtuel Series
        AddAuthorizedVidPid(0x079B, 0x009C);  // Telium2 + IWL 250
        AddAuthorizedVidPid(0x079B, 0x0081);  // Telium2 + PPS 3xx Series
        AddAuthorizedVidPid(0x079B, 0x0090);  // lane 5000 et 7000
        AddAuthorizedVidPid(0x079B, 0x0088);  // lane 3xxx
        AddAuthorizedVidPid(0x079B, 0x006D);
        AddAuthorizedVidPid(0x079B, 0x008D);
        AddAuthorizedVidPid(0x079B, 0x0029);
        AddAuthorizedVidPid(0x079B, 0x006E);
        AddAuthorizedVidPid(0x0B00, 0x0054);  // Telium2 + Radiant
        AddAuthorizedVidPid(0x0B00, 0x0095);  // Telium2 + Radiant + Lane3000
        AddAuthorizedVidPid(0x0B00, 0x0087);  // Telium2 + Radiant + PPC3xx
        AddAuthorizedVidPid(0x0B00, 0x0063);  // Telium2 + Telium3
        AddAuthorizedVidPid(0x0B00, 0x0080);  // Telium2 + PPC3xx
        AddAuthorizedVidPid(0x0B00, 0x0050);  // Lane 7000
        AddAuthorizedVidPid(0x0B00, 0x0066);
        AddAuthorizedVidPid(0x0B00, 0x0051);  // Telium3
        AddAuthorizedVidPid(0x0B00, 0x0058);  // Telium3 + Ixne10
        AddAuthorizedVidPid(0x0B00, 0x0060);  // Telium3 + Telium3 Generic HS
        AddAuthorizedVidPid(0x0B00, 0x0061);  // Telium3 + Telium3 Generic HS
        AddAuthorizedVidPid(0x0B00, 0x0062);  // Telium3 + Telium3 Generic HS
        AddAuthorizedVidPid(0x0B00, 0x0063);  // Telium3 + Telium3 Generic HS
        AddAuthorizedVidPid(0x0B00, 0x0057);  // Telium3 + Ixne5 HS
        AddAuthorizedVidPid(0x0B00, 0x0064);  // Telium3 + Ixne10 HS
        AddAuthorizedVidPid(0x0B00, 0x0069);  // Telium3 + Ixne10 HS
        AddAuthorizedVidPid(0x0B00, 0x006A);  // Telium3 + Ixne10 HS
        AddAuthorizedVidPid(0x0B00, 0x006B);  // Telium3 + Ixne10 HS
        AddAuthorizedVidPid(0x0B00, 0x006C);  // Telium3 + Ixne10 HS
        AddAuthorizedVidPid(0x0B00, 0x006F);  // Telium3 + Ixne10 HS
        AddAuthorizedVidPid(0x0B00, 0x007C);  // Telium3 + Ixne10 HS
        AddAuthorizedVidPid(0x0B00, 0x007D);  // Telium3 + Ixne10 HS
        AddAuthorizedVidPid(0x0B00, 0x0067);  // Telium3 + Ixne10 HS
        AddAuthorizedVidPid(0x0B00, 0x0055);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0053);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0052);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0085);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0084);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0081);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0056);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0082);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0083);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0086);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0089);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0088);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x0096);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x00A2);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x00A3);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x0B00, 0x00A4);  // Telium3 + Ixmp5 HS
        AddAuthorizedVidPid(0x26F1, 0x56E2);
        AddAuthorizedVidPid(0x26F1, 0x56ED);
        AddAuthorizedVidPid(0x26F1, 0x56E4);
        AddAuthorizedVidPid(0x26F1, 0x56EE);
        AddAuthorizedVidPid(0x26F1, 0x56E6);
        AddAuthorizedVidPid(0x26F1, 0x56EF);
        AddAuthorizedVidPid(0x26F1, 0x57C3);
        AddAuthorizedVidPid(0x26F1, 0x57D3);
        AddAuthorizedVidPid(0x26F1, 0x57CD);
        AddAuthorizedVidPid(0x26F1, 0x57DD);
        AddAuthorizedVidPid(0x26F1, 0x57C4);
        AddAuthorizedVidPid(0x26F1, 0x57D4);
        AddAuthorizedVidPid(0x26F1, 0x57C5);
        AddAuthorizedVidPid(0x26F1, 0x57D5);
        AddAuthorizedVidPid(0x26F1, 0x57C1);
        AddAuthorizedVidPid(0x26F1, 0x57D1);
        AddAuthorizedVidPid(0x26F1, 0x57CC);
        AddAuthorizedVidPid(0x26F1, 0x57DC);
    }

    /**
     * Built-in Bluetooth address prefixes matched by GetPairedCompanions and isIngenicoBtDevice.
     */
    private void initBtAddress() {
        // WPOS3 address:
        btIdsTelium.add("00:03:81");
        btIdsTelium.add("54:7F:54");
        btIdsTelium.add("00:7F:54");
        btIdsTelium.add("54:E1:40");
        // DESK3500/MOVE3500 address:
        btIdsTelium.add("00:1D:FA");
        // IWL220/IWL250 address
        btIdsTelium.add("B4:00:16");
        // LANE3000 address
        btIdsTelium.add("38:EF:E3");
        // LANE7000 address
        btIdsTelium.add("E8:9A:FF");
        // Wise10, Wise5 address
        btIdsTelium.add("22:22:8F");
        // MOVE2500 address
        btIdsTelium.add("10:1E:DA");
        // MOVE5000/DESK5000/DAVE address
        btIdsTelium.add("F4:01:18");
    }

    /**
     * Get list is the list of the connected and bounded bluetooth Companions
     *
     * @return list is List<companions> object the connected and bounded bluetooth Companions
     */
    public Set<BluetoothCompanion> GetPairedCompanions() {
        // Strict mode returns only bonded devices whose address starts with a known prefix.
        return GetPairedCompanions(true);
    }

    /**
     * Get the available paired Bluetooth companions
     *
     * @return the list of bluetooth devices
     */
    public Set<BluetoothCompanion> GetPairedCompanions(boolean aStrictCompanionName) {
        PclLog.d(TAG, "GetPairedCompanions");
        Set<BluetoothCompanion> lBtCompanions = new HashSet<BluetoothCompanion>();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null == mBtAdapter) {
            return null;
        }

        if (!mBtAdapter.isEnabled()) {
            return null;
        }

        // Bluetooth activation stores the bare address, so the stored value can be compared
        // directly with getAddress().
        sbtAddressRead = getStoredCompanion();

        Set<BluetoothDevice> lPairedDevices = mBtAdapter.getBondedDevices();
        if (lPairedDevices.size() > 0) {
            for (BluetoothDevice lBtDevice : lPairedDevices) {
                // In strict mode a device is kept on its first matching prefix. In non-strict mode
                // the first pass through this loop adds the device and breaks, so every bonded
                // device is returned as long as the prefix list is not empty.
                for (String lBtIed : btIdsTelium) {
                    if (aStrictCompanionName && !lBtDevice.getAddress().startsWith(lBtIed))
                        continue;
                    BluetoothCompanion lCompanion = new BluetoothCompanion(lBtDevice);
                    if (null != sbtAddressRead && lBtDevice.getAddress().equals(sbtAddressRead)) {
                        lCompanion.setActivated(true);
                    }
                    lBtCompanions.add(lCompanion);
                    break;
                }
            }
        }
        return lBtCompanions;
    }

    /**
     * Case-sensitive prefix test against the shared list; a null address throws.
     */
    public static boolean isIngenicoBtDevice(String address) {
        PclLog.d(TAG, "isIngenicoBtDevice: " + address);
        for (String btId : btIdsTelium) {
            if (address.startsWith(btId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * activateCompanion method : to activate a bluetooth Companion
     *
     * @param aBtDevice is the bluetooth device to activate
     * @return int 0 on success or 1 on error
     */
    public int ActivateCompanion(String aBtDevice) {
        return ActivateCompanion(aBtDevice, true);
    }

    /**
     * Looks the address up among the current paired companions (so the adapter must be on) and
     * stores it. Returns 0 only if the device was found and the write succeeded.
     */
    public int ActivateCompanion(String aBtDevice, boolean aStrictCompanionName) {
        PclLog.d(TAG, "ActivateCompanion: " + aBtDevice);
        Set<BluetoothCompanion> lBtCompanions = GetPairedCompanions(aStrictCompanionName);
        if (null == lBtCompanions) {
            return 1;
        }
        for (BluetoothCompanion lBtCompanion : lBtCompanions) {
            if (lBtCompanion.mBtDevice.getAddress().equals(aBtDevice)) {
                return lBtCompanion.activate() ? 0 : 1;
            }
        }
        return 1;
    }

    /**
     * storeCompanion method : to store activated companions
     *
     * @param aComp is the companion to store
     * @return true on success, false on error
     */
    private boolean storeCompanion(String aComp) {
        synchronized (mActivateFileLock) {
            boolean lResult = true;
            try {
                PclLog.d(TAG, "storeCompanion: " + mPackageName + " " + mFileName);
                OutputStream lOut = mAppContext.createPackageContext(mPackageName, 0).openFileOutput(mFileName, Context.MODE_PRIVATE);
                OutputStreamWriter lWriter = new OutputStreamWriter(lOut);
                lWriter.write(aComp);
                lWriter.flush();
                lWriter.close();
                lOut.close();
            } catch (Exception e) {
                lResult = false;
                e.printStackTrace();
                PclLog.w(TAG, "IOException : " + e);
            }

            return lResult;
        }
    }

    /**
     * Reads the activation string with a single read of up to 128 chars. A missing file or any
     * error gives "", so callers receive a non-null value.
     */
    private String getStoredCompanion() {
        PclLog.d(TAG, "getStoreCompanion: " + mPackageName + " " + mFileName);
        String lRet = "";
        char[] lBuf = new char[128];
        int lLen = 0;
        synchronized (mActivateFileLock) {
            try {
                Context lContext = mAppContext.createPackageContext(mPackageName, 0);
                InputStream lIn = lContext.openFileInput(mFileName);
                InputStreamReader lInputRead = new InputStreamReader(lIn);
                if ((lLen = lInputRead.read(lBuf)) > 0) {
                    // substring(0, lLen) drops the unused tail of the 128-char buffer.
                    lRet = new String(lBuf).substring(0, lLen);
                }
                lIn.close();
            } catch (Exception e) {
                e.printStackTrace();
                lRet = "";
            }
        }
        PclLog.d(TAG, "getStoreCompanion: " + lRet);
        return lRet;
    }

    /**
     * Get the USB devices.
     *
     * @return the list of UsbDevice objects
     */
    public Set<UsbDevice> getUsbDevices() {
        // Returns null when the USB service is unavailable. Devices with several ports are added
        // once, because the result is a set of UsbDevice.
        PclLog.d(TAG, "getUsbDevices");
        Set<UsbDevice> lUsbDevices = null;
        if (null != mUsbManager) {
            lUsbDevices = new HashSet<UsbDevice>();
            UsbSerialProber lUsbProber = new UsbSerialProber(mProbeTable);
            List<UsbSerialDriver> lDrivers = lUsbProber.findAllDrivers(mUsbManager);
            for (UsbSerialDriver lDriver : lDrivers) {
                List<UsbSerialPort> lPorts = lDriver.getPorts();
                for (UsbSerialPort lPort : lPorts) {
                    // Adds only devices that are both in the probe table and pass the vendor
                    // check.
                    UsbDevice lUsbDevice = lPort.getDriver().getDevice();
                    if (isIngenicoUsbDevice(lUsbDevice)) {
                        lUsbDevices.add(lUsbDevice);
                    }
                }
            }
        }
        return lUsbDevices;
    }

    /**
     * Get the SerialPort devices.
     *
     * @return the list of serial device paths
     */
    public Set<String> getSerialPortDevices() {
        // Copies every path reported by the native finder without opening any port; the result is
        // empty when none is found.
        PclLog.d(TAG, "getSerialPortDevices: start search");
        Set<String> lSpDevices = new HashSet<String>();
        String[] lDevicesPath = mSerialPortFinder.getAllDevicesPath();
        if (null != lDevicesPath && lDevicesPath.length > 0) {
            PclLog.d(TAG, "getAllDevicesPath " + lDevicesPath.length + " devices found");
            for (String lPath : lDevicesPath) {
                lSpDevices.add(lPath);
            }
        } else {
            PclLog.e(TAG, "No SerialDevice found : ");
        }
        return lSpDevices;
    }

    /**
     * Get the SerialPort device.
     *
     * @return SerialPortCompanion object
     */
    public SerialPortCompanion getSerialPortCompanion(String aDevicePath) {
        // Opens the path at 115200 baud and asks the device for its name. A port that gives no
        // usable reply is closed and null is returned. A detected port stays open inside the
        // returned companion. It is marked activated when "path name" equals the stored string.
        PclLog.d(TAG, "getSerialPortCompanion from " + aDevicePath);
        SerialPortCompanion lSpCompanion = null;
        String lStoreComp = getStoredCompanion();
        try {
            /* Open the serial port */
            File lDevice = new File(aDevicePath);
            // Opening can throw SecurityException when the device node cannot be accessed; that
            // case and I/O errors below give null.
            SerialPort lSerialPort = new SerialPort(lDevice, 115200, 0);
            lSpCompanion = detectIngenicoDevice(lSerialPort, aDevicePath);
            if (lSpCompanion == null) lSerialPort.close();
            if (lSpCompanion != null && lStoreComp != null && lSpCompanion.toString().equals(lStoreComp)) {
                PclLog.d(TAG, lStoreComp + " is Activate");
                lSpCompanion.setActivated(true);
            }
        } catch (SecurityException lSecEx) {
            PclLog.e(TAG, "Create SerialPort SecurityException error : " + lSecEx.getMessage());
        } catch (IOException lEx) {
            PclLog.e(TAG, "Create SerialPort IOException error : " + lEx.getMessage());
        } catch (InvalidParameterException lEx) {
            PclLog.e(TAG, "Create SerialPort InvalidParameterException error : " + lEx.getMessage());
        }
        return lSpCompanion;
    }

    /**
     * Activate the SerialPort device.
     *
     * @return 0 if activation OK, 1 if KO
     */
    public int activateSerialPortCompanion(String aDevicePath, String aName) {
        PclLog.d(TAG, "activateSerialPortCompanion " + aDevicePath + ", " + aName);
        SerialPortCompanion lSpCompanion = null;
        try {
            /* Open the serial port */
            File lDevice = new File(aDevicePath);
            SerialPort lSerialPort = new SerialPort(lDevice, 115200, 0);
            lSpCompanion = new SerialPortCompanion(lSerialPort, aDevicePath, aName);
            // This only sets the in-memory flag; the persistent record is written by activate()
            // below.
            lSpCompanion.setActivated(true);
        } catch (SecurityException lSecEx) {
            PclLog.e(TAG, "Create SerialPort SecurityException error : " + lSecEx.getMessage());
        } catch (IOException lEx) {
            PclLog.e(TAG, "Create SerialPort IOException error : " + lEx.getMessage());
        } catch (InvalidParameterException lEx) {
            PclLog.e(TAG, "Create SerialPort InvalidParameterException error : " + lEx.getMessage());
        }

        if (lSpCompanion != null) {
            // The companion was just built with aName, so this comparison holds whenever aName is
            // not null.
            if (lSpCompanion.getName().equals(aName)) {
                if (lSpCompanion.activate()) {
                    PclLog.d(TAG, "activateSerialPortCompanion " + aName + " SUCCESS");
                    lSpCompanion.getSerialPortDevice().close();
                    return 0;
                } else {
                    PclLog.e(TAG, "activateSerialPortCompanion device " + aName + " activate error ");
                    lSpCompanion.getSerialPortDevice().close();
                    return 1;
                }
            } else {
                lSpCompanion.getSerialPortDevice().close();
            }
        } else {
            PclLog.e(TAG, "activateSerialPortCompanion device " + aName + " error ");
            return 1;
        }
        return 1;
    }

    /**
     * Detect a supported Serial device.
     *
     * @return SerialPortCompanion object if a supported serial device is detected
     */
    private SerialPortCompanion detectIngenicoDevice(SerialPort aSerialPort, String aSerialPortName) {

        PclLog.d(TAG, "detectIngenicoDevice " + aSerialPortName);
        SerialPortCompanion lSpCompanion = null;
        String lsName = new String();
        String lsBuff = new String();
        int lRead = 0;
        int lTotalRead = 0;
        // A single worker thread runs each blocking read, so Future.get can bound it with a
        // timeout that the serial stream itself lacks.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        InputStream fIStream = aSerialPort.getInputStream();
        OutputStream foStream = aSerialPort.getOutputStream();

        final byte[] lByte = new byte[64];
        final InputStream lfIStream = fIStream;
        Callable lTaskRead = new Callable<Integer>() {
            public Integer call() throws Exception {
                return lfIStream.read(lByte);
            }
        };
        try {
            // Read name
            PclLog.d(TAG, "Write... ");
            foStream.write(ATI.getBytes());
            foStream.flush();
            PclLog.d(TAG, "Read... ");
            do {
                Future<Integer> task = executor.submit(lTaskRead);
                // A timeout raises TimeoutException, which is caught below and ends the read loop
                // with the bytes collected so far.
                lRead = task.get(1000, TimeUnit.MILLISECONDS);
                if (lRead > 0) {
                    lsBuff = lsBuff.concat(new String(lByte, 0, lRead));
                    lTotalRead += lRead;
                    PclLog.d(TAG, "Receive " + lsBuff.length() + " bytes : " + lsBuff);
                }
            } while (lRead > 0);
        } catch (Exception e) {
            PclLog.d(TAG, "Read name error : " + e.getMessage());
        }
        // shutdownNow interrupts the worker, which may still be blocked in a read.
        executor.shutdownNow();

        // Struct name query response
        if (lTotalRead > 10 && lsBuff.contains("\r\n\r\nOK\r\n")) {
            PclLog.d(TAG, "extract name in " + lsBuff);
            // Nettoie les caractères avant le nom
            int lStart = 0;
            // Scans by byte count while indexing chars; this lines up when every received byte
            // decodes to a single char.
            while (lStart < lTotalRead && !Character.isLetterOrDigit(lsBuff.charAt(lStart))) {
                lStart++;
            }
            // Extrait le nom
            int lEnd = lStart;
            while (lEnd < lTotalRead && lsBuff.charAt(lEnd) != '\r' && lsBuff.charAt(lEnd) != '\n') {
                lEnd++;
            }
            lsName = lsBuff.substring(lStart, lEnd);
            lSpCompanion = new SerialPortCompanion(aSerialPort, aSerialPortName, lsName);
            PclLog.d(TAG, "Serial Name = [" + lsName + "]");
        }
        return lSpCompanion;
    }

    /**
     * Get the IP devices.
     *
     * @return the list of IpTerminal object
     */
    public Set<IpTerminal> getIPTerminals() {
        // Same scan with no handler, so results are only returned when the scan finishes.
        return getIPTerminals(null);
    }

    /**
     * Get the IP devices, each newly found one being also sent to the handler given in parameter.
     *
     * @return the list of IpTerminal objects
     */
    public Set<IpTerminal> getIPTerminals(final Handler aHandler) {
        PclLog.d(TAG, "getIPTerminals");
        Set<IpTerminal> lIpTerminals = new HashSet<IpTerminal>();
        // Retrieve broadcast responses
        lIpTerminals = retrieveIpTerminals(aHandler);
        if (lIpTerminals.size() > 0) {
            // Check already store activated companion
            sbtAddressRead = getStoredCompanion();
            if (!sbtAddressRead.isEmpty() && null != sbtAddressRead) {
                for (IpTerminal lIpCompanion : lIpTerminals) {
                    // The stored mac is lowercase, because IpTerminal lowercases it in its
                    // constructor and activate() writes that field.
                    if (sbtAddressRead.equals(lIpCompanion.getName() + "_" + lIpCompanion.getIp() + "_" + lIpCompanion.getMac() + "_0") ||
                            sbtAddressRead.equals(lIpCompanion.getName() + "_" + lIpCompanion.getIp() + "_" + lIpCompanion.getMac() + "_1")) {
                        lIpCompanion.setActivated(true);
                    }
                }
            }
        } else {
            return new HashSet<IpTerminal>();
        }
        return lIpTerminals;
    }


    /**
     * activateCompanion method : to activate a ip Companion
     *
     * @param aIpTerminal is the ip device to activate
     * @return int 0 on success or 1 on error
     */
    public int activateIpTerminal(IpTerminal aIpTerminal) {
        PclLog.d(TAG, "activateIpTerminal");
        return aIpTerminal.activate() ? 0 : 1;
    }

    /**
     * getUsbCompanion method : to get an UsbCompanion from an UsbDevice
     *
     * @param aUsbDevice is the USB device
     * @return UsbCompanion or null
     */
    public UsbCompanion getUsbCompanion(UsbDevice aUsbDevice) {
        PclLog.d(TAG, "getUsbCompanion");
        UsbCompanion lUsbCompanion = null;
        if (isIngenicoUsbDevice(aUsbDevice)) {
            String lStoreDevice = getStoredCompanion();
            List<UsbSerialPort> lUsbSerialPort = getUsbSerialPorts(aUsbDevice);
            // Checked before probing, because probing opens the device and would disturb a
            // connection already in use.
            synchronized (mUsbDeviceLock) {
                if (null != mUsbCompanionOpenned && aUsbDevice.equals(mUsbCompanionOpenned.getUsbDevice())) {
                    lUsbCompanion = mUsbCompanionOpenned;
                    return lUsbCompanion;
                }
            }
            // A device missing from the probe table yields no ports, so the result stays null.
            for (UsbSerialPort lPort : (lUsbSerialPort != null ? lUsbSerialPort : new ArrayList<UsbSerialPort>())) {
                lUsbCompanion = detectIngenicoDevice(aUsbDevice, lPort);
                if (lUsbCompanion != null) {
                    if (null != lStoreDevice && lUsbCompanion.getName().equals(lStoreDevice)) {
                        lUsbCompanion.setActivated(true);
                        break;
                    }
                    // No stored companion: keep the detected one
                    else if (null == lStoreDevice) {
                        break;
                    }
                } else if (null != lStoreDevice && !lStoreDevice.isEmpty() && detectTypeCompanion(lStoreDevice) == CompanionType.COMP_USB) {
                    // Let activate a detectable device
                    lUsbCompanion = new UsbCompanion(aUsbDevice, lStoreDevice);
                    lUsbCompanion.setActivated(true);
                    break;
                }
            }
        }
        return lUsbCompanion;
    }

    /**
     * getConnectedUsbCompanion method : to get an UsbCompanion from an UsbDevice
     *
     * @param aUsbDevice is the USB device
     * @return UsbCompanion or null
     */
    public UsbCompanion getConnectedUsbCompanion(UsbDevice aUsbDevice) {
        PclLog.d(TAG, "getConnectedUsbCompanion");
        UsbCompanion lUsbCompanion = null;
        if (isIngenicoUsbDevice(aUsbDevice)) {
            synchronized (mUsbDeviceLock) {
                if (null != mUsbCompanionOpenned && aUsbDevice.equals(mUsbCompanionOpenned.getUsbDevice())) {
                    lUsbCompanion = mUsbCompanionOpenned;
                    return lUsbCompanion;
                }
            }
            String lStoreDevice = getStoredCompanion();
            List<UsbSerialPort> lUsbSerialPort = getUsbSerialPorts(aUsbDevice);
            for (UsbSerialPort lPort : (lUsbSerialPort != null ? lUsbSerialPort : new ArrayList<UsbSerialPort>())) {
                lUsbCompanion = detectIngenicoDevice(aUsbDevice, lPort);
                if (lUsbCompanion != null) {
                    if (null != lStoreDevice && lUsbCompanion.getName().equals(lStoreDevice)) {
                        lUsbCompanion.setActivated(true);
                        break;
                    }
                    // No stored companion: keep the detected one
                    else if (null == lStoreDevice) {
                        break;
                    }
                }
            }
        }
        return lUsbCompanion;
    }


    /**
     * Get the Usb companions.
     *
     * @return the list of UsbCompanion
     */
    public Set<UsbCompanion> getUsbCompanions() {
        PclLog.d(TAG, "getUsbCompanions");
        Set<UsbCompanion> lUsbCompanions = null;
        if (null != mUsbManager) {
            lUsbCompanions = new HashSet<UsbCompanion>();
            UsbCompanion lUsbCompanion = null;
            UsbSerialProber lUsbProber = new UsbSerialProber(mProbeTable);
            // Check already store activated companion
            String lStoreDevice = getStoredCompanion();
            List<UsbSerialDriver> lDrivers = lUsbProber.findAllDrivers(mUsbManager);
            for (UsbSerialDriver lDriver : lDrivers) {
                UsbDevice lUsbDevice = lDriver.getDevice();
                if (isIngenicoUsbDevice(lUsbDevice)) {
                    List<UsbSerialPort> lPorts = lDriver.getPorts();
                    for (UsbSerialPort lPort : lPorts) {
                        // Force activated once if the activated name is LLT
                        if (null != lStoreDevice && lStoreDevice.equals("LLT") && null == lUsbCompanion) {
                            lUsbCompanion = new UsbCompanion(lUsbDevice, lStoreDevice, lPort);
                            lUsbCompanion.setActivated(true);
                            lUsbCompanions.add(lUsbCompanion);
                        }
                        synchronized (mUsbDeviceLock) {
                            if (null != mUsbCompanionOpenned && lUsbDevice.equals(mUsbCompanionOpenned.getUsbDevice())) {
                                lUsbCompanions.add(mUsbCompanionOpenned);
                                // Leaves the port loop for this device, so its other ports are not
                                // probed while it is open.
                                break;
                            }
                        }
                        UsbCompanion lUsbComp = detectIngenicoDevice(lUsbDevice, lPort);
                        if (lUsbComp != null) {
                            if (null != lStoreDevice && lUsbComp.getName().equals(lStoreDevice)) {
                                lUsbComp.setActivated(true);
                            }
                            // Set membership follows Companion.equals, so two ports reporting the
                            // same name and activation state count as one entry.
                            lUsbCompanions.add(lUsbComp);
                        }
                    }
                }
            }
        }
        return lUsbCompanions;
    }

    /**
     * activateCompanion method : to activate an usb Companion
     *
     * @param aName is the name of device to activate
     * @return int 0 on success or 1 on error
     */
    public int activateUsbCompanion(String aName) {
        PclLog.d(TAG, "activateUsbCompanion name");
        Set<UsbCompanion> lUsbCompanions = getUsbCompanions();
        for (UsbCompanion lUsbComp : lUsbCompanions) {
            if (lUsbComp.getName().equals(aName)) {
                return lUsbComp.activate() ? 0 : 1;
            }
        }
        return 1;
    }

    /**
     * Get the activated companion informations.
     *
     * @return an String object with specific information:
     * - USB Name of device
     * - BT Address of device
     * - IP Name of terminal, IP address of terminal, mac address of terminal, 0 or 1 (TLS flag)
     */
    public String getActivatedCompanion() {
        return getStoredCompanion();
    }

    /**
     * isIngenicoUsbDevice method : to check if an usb device has a supported vendor id
     *
     * @param aUsbDevice is the usb device
     * @return boolean true if it's a supported usb device
     */
    public static boolean isIngenicoUsbDevice(UsbDevice aUsbDevice) {
        PclLog.d(TAG, "isIngenicoUsbDevice");
        return (aUsbDevice.getVendorId() == 0x079B || aUsbDevice.getVendorId() == 0x0B00 || aUsbDevice.getVendorId() == 0x26F1);
    }

    /**
     * getUsbSerialPort method : to get an UsbSerialPort
     *
     * @param aUsbDevice is the usb device
     * @return UsbSerialPort corresponding to the usb device
     */
    public UsbSerialPort getUsbSerialPort(UsbDevice aUsbDevice) {
        PclLog.d(TAG, "getUsbSerialPort");
        UsbSerialProber lUsbProber = new UsbSerialProber(mProbeTable);
        UsbSerialPort lUsbPort = null;
        UsbSerialDriver lDriver = lUsbProber.probeDevice(aUsbDevice);
        if (lDriver != null) {
            List<UsbSerialPort> lPorts = lDriver.getPorts();
            for (UsbSerialPort lPort : lPorts) {
                if (lPort != null) {
                    lUsbPort = lPort;
                    break;
                }
            }
        }
        return lUsbPort;
    }

    /**
     * Returns null, not an empty list, when no driver matches the device.
     */
    public List<UsbSerialPort> getUsbSerialPorts(UsbDevice aUsbDevice) {
        PclLog.d(TAG, "getUsbSerialPort");
        UsbSerialProber lUsbProber = new UsbSerialProber(mProbeTable);
        UsbSerialDriver lDriver = lUsbProber.probeDevice(aUsbDevice);
        return (lDriver != null) ? lDriver.getPorts() : null;
    }

    /**
     * Check if the usb device is a supported device.
     *
     * @param aUsbDevice is the usb device
     * @return UsbCompanion or null
     */
    private UsbCompanion detectIngenicoDevice(UsbDevice aUsbDevice, UsbSerialPort aUsbSerialPort) {
        PclLog.d(TAG, "detectIngenicoDevice");
        UsbCompanion lUsbCompanion = null;
        UsbSerialPort lServiceUsbSerialPort = aUsbSerialPort;
        String lsName = new String();
        String lsBuff = new String();
        int lTotalRead = 0;
        if (aUsbDevice != null) {
            if (!mUsbManager.hasPermission(aUsbDevice)) {
                notifyUsbErrorEvent(UsbError.Type.USB_HAS_NOT_PERMISSION, aUsbDevice, null);
            } else {
                UsbDeviceConnection conn = mUsbManager.openDevice(aUsbDevice);
                final byte[] lByte = new byte[64];
                if (conn != null) {
                    // Open service port
                    if (null != lServiceUsbSerialPort) {
                        try {
                            // Open connection
                            lServiceUsbSerialPort.open(conn);
                            // Send & receive data
                            if (mLogEnabled)
                                PclLog.i(TAG, "detectIngenicoDevice: Purge buffers");
                            // A 10 ms read tests for leftover data. If any is found, reads of up
                            // to 1.1 s continue until one is empty or 256 bytes have been
                            // discarded.
                            lTotalRead = lServiceUsbSerialPort.read(lByte, 10);
                            if (lTotalRead > 0) {
                                // Purge Read buffer
                                int lRead = 0;
                                do {
                                    lRead = lServiceUsbSerialPort.read(lByte, 1100);
                                    lTotalRead += lRead;
                                } while (lRead > 0 && lTotalRead < 256);
                            }
                            // On purge Write buffer
                            lServiceUsbSerialPort.purgeHwBuffers(true, true);
                            // Read name
                            //ATI
                            lServiceUsbSerialPort.write(ATI.getBytes(), 1000);
                            int lRead = 0;
                            // Counting restarts for the ATI reply, so the drained bytes are not
                            // included.
                            lTotalRead = 0;
                            long lLoop = 0;
                            do {
                                lLoop = System.currentTimeMillis();
                                lRead = lServiceUsbSerialPort.read(lByte, 1000);
                                if (0 == lRead) {
                                    // An immediate empty read means the port can not be read
                                    if (System.currentTimeMillis() - lLoop < 10) {
                                        notifyUsbErrorEvent(UsbError.Type.USB_CAN_NOT_READ, aUsbDevice, null);
                                        break;
                                    } else {
                                        notifyUsbErrorEvent(UsbError.Type.USB_NO_RESPONSE, aUsbDevice, null);
                                        break;
                                    }
                                }

                                lsBuff = lsBuff.concat(new String(lByte, 0, lRead));
                                lTotalRead += lRead;
                            } while (!lsBuff.endsWith("\r\n\r\nOK\r\n") && lTotalRead < 256);
                            // The loop stops at 256 or more bytes, but this fires only above 256.
                            // For example, 64-byte chunks stop at exactly 256 with no event, while
                            // a total of 300 raises one.
                            if (lTotalRead > 256) {
                                notifyUsbErrorEvent(UsbError.Type.USB_RESPONSE_TOO_LONG, aUsbDevice, "total read: " + lTotalRead);
                            }
                        } catch (IOException e) {
                            // Deal with error.
                            e.printStackTrace();
                        } catch (StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                // Close PORT
                                lServiceUsbSerialPort.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Close special port
                    conn.close();
                }
                // Struct name query response
                if (lTotalRead > 10 && lsBuff.startsWith("\r\n") && lsBuff.endsWith("\r\n\r\nOK\r\n")) {
                    lsName = lsBuff.substring(2, lTotalRead - 8);
                    lUsbCompanion = new UsbCompanion(aUsbDevice, lsName, aUsbSerialPort);
                }
            }
        }
        return lUsbCompanion;
    }

    /**
     * Kinds of transport that detectTypeCompanion infers from a stored activation string.
     */
    private enum CompanionType {COMP_BT, COMP_USB, COMP_IP, COMP_RS232}

    /**
     * Detect the id of type of companion
     *
     * @param aAddress is the address of device
     * @return CompanionType
     */
    private CompanionType detectTypeCompanion(String aAddress) {
        PclLog.d(TAG, "detectTypeCompanion");
        if (aAddress.matches("^([0-9A-Fa-f]{2}:){5}([0-9A-Fa-f]{2})$")) {
            return CompanionType.COMP_BT;
        } else if (aAddress.matches("(.*)_(.*)_(.*)_(.*)")) {
            return CompanionType.COMP_IP;
        } else if (aAddress.startsWith("/dev/")) {
            return CompanionType.COMP_RS232;
        } else {
            return CompanionType.COMP_USB;
        }
    }

    /**
     * Class to define the USB Companion
     */

    public class UsbCompanion extends Companion {
        private UsbDevice mUsbDevice;
        private UsbSerialPort mUsbSerialPort;

        /**
         * Port-less form, used when activation comes from the stored name without a successful
         * probe.
         */
        public UsbCompanion(UsbDevice aUsbDevice, String aUsbName) {
            super(aUsbName);
            mUsbDevice = aUsbDevice;
            mUsbSerialPort = null;
        }

        public UsbCompanion(UsbDevice aUsbDevice, String aUsbName, UsbSerialPort aUsbSerialPort) {
            super(aUsbName);
            mUsbDevice = aUsbDevice;
            mUsbSerialPort = aUsbSerialPort;
        }

        /**
         * Opens the device under the shared lock and, on success, records this companion as the
         * opened one, so lookups return it instead of probing the device. The returned connection
         * is not tracked here.
         */
        public UsbDeviceConnection openDevice() {
            synchronized (mUsbDeviceLock) {
                UsbDeviceConnection lvUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
                if (null != lvUsbDeviceConnection) {
                    mUsbCompanionOpenned = this;
                }
                return lvUsbDeviceConnection;
            }
        }

        /**
         * Only clears the opened marker; no connection is closed here.
         */
        public void closeDevice() {
            synchronized (mUsbDeviceLock) {
                mUsbCompanionOpenned = null;
            }
        }

        public UsbDevice getUsbDevice() {
            return mUsbDevice;
        }

        /**
         * Stores the device name as the activation string; the flag turns true only when the write
         * succeeds, and an earlier true value is kept on failure.
         */
        public boolean activate() {
            if (storeCompanion(mName)) mActivated = true;
            return mActivated;
        }

        public void setUsbSerialPort(UsbSerialPort aUsbSerialPort) {
            mUsbSerialPort = aUsbSerialPort;
        }

        public UsbSerialPort getUsbSerialPort() {
            return mUsbSerialPort;
        }
    }

    /**
     * Class to define the Bluetooth Companion
     */

    public class BluetoothCompanion extends Companion {
        private BluetoothDevice mBtDevice;

        protected BluetoothCompanion(BluetoothDevice aBtDevice) {
            super(aBtDevice.getName());
            mBtDevice = aBtDevice;
        }

        public BluetoothDevice getBluetoothDevice() {
            return mBtDevice;
        }

        /**
         * Stores the MAC address, which detectTypeCompanion later classifies as Bluetooth.
         */
        public boolean activate() {
            if (storeCompanion(mBtDevice.getAddress())) mActivated = true;
            return mActivated;
        }
    }

    /**
     * Class to define the Telium terminal IP Companion
     */
    public class IpTerminal extends Companion {

        private String mac;
        private String ip;
        private int ssl;

        /**
         * Instantiates a new IP terminal.
         *
         * @param aTerminalName the terminal name
         * @param aMac          the IP terminal mac address
         * @param aIpTerminal   the IP terminal IP
         * @param aTls          the activation of TLS protocol
         */
        public IpTerminal(String aTerminalName, String aMac, String aIpTerminal, int aTls) {
            super(aTerminalName);
            // Lowercasing here keeps the mac in stored strings and in equality checks in one form;
            // setMac stores its value as given.
            mac = aMac.toLowerCase();
            ip = aIpTerminal;
            ssl = aTls;
        }

        @Override
        public String toString() {
            return "IpTerminal [name=" + mName + ", mac=" + mac + ", ip=" + ip + ", ssl=" + ssl + ", mActivated=" + mActivated + "]";
        }

        /**
         * Stores "name_ip_mac_ssl". With ssl 0 or 1 this matches one of the two forms
         * getIPTerminals compares against.
         */
        public boolean activate() {
            if (storeCompanion(mName + "_" + ip + "_" + mac + "_" + ssl)) {
                mActivated = true;
            }
            return mActivated;
        }

        /**
         * Gets the mac address of the Telium terminal.
         *
         * @return the terminal mac address
         */
        public String getMac() {
            return mac;
        }

        /**
         * Sets the mac address of the Telium terminal.
         *
         * @param mac the mac address
         */
        public void setMac(String mac) {
            this.mac = mac;
        }

        /**
         * Gets the IP of the Telium terminal.
         *
         * @return the terminal IP
         */
        public String getIp() {
            return ip;
        }

        /**
         * Sets the IP of the Telium terminal.
         *
         * @param aIp the IP address
         */
        public void setIp(String aIp) {
            this.ip = aIp;
        }

        /**
         * Gets the TLS protocol activation value of the Telium terminal.
         *
         * @return the value used in TLS protocol
         */
        public int getSsl() {
            return ssl;
        }

        /**
         * Sets the TLS protocol activation value of the Telium terminal.
         *
         * @param aTls the flag id of the TLS protocol
         */
        public void setSsl(int aTls) {
            this.ssl = aTls;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = super.hashCode();
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((ip == null) ? 0 : ip.hashCode());
            result = prime * result + ((mac == null) ? 0 : mac.hashCode());
            result = prime * result + ssl;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            // super.equals already requires the same outer instance, name and activation state;
            // the fields below narrow the match to the same ip, mac and ssl.
            if (!super.equals(obj))
                return false;
            if (!(obj instanceof IpTerminal))
                return false;
            IpTerminal other = (IpTerminal) obj;
            if (!getOuterType().equals(other.getOuterType()))
                return false;
            if (ip == null) {
                if (other.ip != null)
                    return false;
            } else if (!ip.equals(other.ip))
                return false;
            if (mac == null) {
                if (other.mac != null)
                    return false;
            } else if (!mac.equals(other.mac))
                return false;
            if (ssl != other.ssl)
                return false;
            return true;
        }

        private PclUtilities getOuterType() {
            return PclUtilities.this;
        }
    }

    /**
     * Base class of the companions
     */
    public class Companion implements Serializable {
        protected String mName;
        protected boolean mActivated;

        protected Companion() {
            mActivated = false;
        }

        protected Companion(String aName) {
            mName = aName;
            mActivated = false;
        }

        public void setActivated(boolean aActive) {
            mActivated = aActive;
        }

        public String getName() {
            return mName;
        }

        public boolean isActivated() {
            return mActivated;
        }

        @Override
        public int hashCode() {
            // The activation flag is hashed, so calling setActivated changes the object's hash
            // value.
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + (mActivated ? 1231 : 1237);
            result = prime * result + ((mName == null) ? 0 : mName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof Companion)) {
                return false;
            }
            Companion other = (Companion) obj;
            if (!getOuterType().equals(other.getOuterType())) {
                return false;
            }
            if (mActivated != other.mActivated) {
                return false;
            }
            if (mName == null) {
                if (other.mName != null) {
                    return false;
                }
            } else if (!mName.equals(other.mName)) {
                return false;
            }
            return true;
        }

        private PclUtilities getOuterType() {
            return PclUtilities.this;
        }
    }

    /**
     * Class to define the SerialPort Device
     */
    public class SerialPortCompanion extends Companion {
        /**
         * Port kept open when the companion comes from a successful probe; callers close it
         * through getSerialPortDevice.
         */
        private SerialPort mSpDevice;
        private String mDeviceName;

        protected SerialPortCompanion(SerialPort aSpPort, String aDeviceName, String aName) {
            super(aName);
            mSpDevice = aSpPort;
            mDeviceName = aDeviceName;
        }

        public SerialPort getSerialPortDevice() {
            return mSpDevice;
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        /**
         * Stores "path name" from toString(), the form that getSerialPortCompanion compares with.
         */
        public boolean activate() {
            if (storeCompanion(toString())) mActivated = true;
            return mActivated;

        }

        @Override
        public String toString() {
            // Also the persisted activation format, so changing it breaks matching against values
            // already stored.
            return mDeviceName + " " + mName;
        }
    }

    /**
     * Logging front end controlled by the static switches. Every level is muted when logging is
     * off, and only w and e also go to the file. Each message is used as a String.format pattern,
     * with the extra arguments filled in.
     */
    private static class PclLog {
        public static void v(String tag, String format, Object... values) {
            if (mLogEnabled) {
                android.util.Log.v(tag, String.format(format, values));
            }
        }

        public static void d(String tag, String format, Object... values) {
            if (mLogEnabled) {
                android.util.Log.d(tag, String.format(format, values));
            }
        }

        public static void i(String tag, String format, Object... values) {
            if (mLogEnabled) {
                android.util.Log.i(tag, String.format(format, values));
            }
        }

        public static void w(String tag, String format, Object... values) {
            if (mLogEnabled) {
                android.util.Log.w(tag, String.format(format, values));
                if (!mSetLogCat) logToFile(Log.WARN, tag, String.format(format, values));

            }
        }

        public static void e(String tag, String format, Object... values) {
            if (mLogEnabled) {
                android.util.Log.e(tag, String.format(format, values));
                if (!mSetLogCat) logToFile(Log.ERROR, tag, String.format(format, values));

            }
        }

        /**
         * Passes the buffer text as the pattern to the method for its level; VERBOSE and unknown
         * levels go to v.
         */
        public static void logMessage(int aLevel, String aTag, byte[] aBuffer) {
            switch (aLevel) {
                case Log.ERROR:
                    e(aTag, new String(aBuffer));
                    break;
                case Log.WARN:
                    w(aTag, new String(aBuffer));
                    break;
                case Log.INFO:
                    i(aTag, new String(aBuffer));
                    break;
                case Log.DEBUG:
                    d(aTag, new String(aBuffer));
                    break;
                case Log.VERBOSE:
                default:
                    v(aTag, new String(aBuffer));
                    break;
            }
        }
    }

    /********************** USES NATIVE JNI *******************************/

    // Encode Broadcast Network Request using TLV_Tree technology
    private native boolean encodeBroadcastNetworkRequestC(byte[] aRequest, byte[] aFieldsTable, int[] aResult);

    // Decode Broadcast Network Response using TLV_Tree technology
    private native boolean decodeBroadcastNetworkResponseC(byte[] aRequest, int aRequestlen, byte[] aTerminalName, int aTerminalNameLen, byte[] aMacAddressBuff, int aMacAddressBuffLength);


    /********************** END USES NATIVE JNI *******************************/

}
