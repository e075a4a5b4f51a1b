/*
 * Connects to a PAX card reader over USB and buffers the bytes it sends back, for callers that
 * poll. open() drops any old link, then initUsbConnection picks a device, waits for the permission
 * answer and asks this thread to connect, polling until run() has tried. run() then reads from the
 * device into receiveBuffer under bufferLock, and receive() and hasData() take bytes out of that
 * buffer on caller threads. send() writes straight to usbHost and reopens once on failure. A
 * static reference tracks one live instance, and building a new one interrupts the previous
 * thread.
 */
package com.sylavex;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;
import com.pax.gl.commhelper.impl.PaxGLComm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * USB connection to a PAX reader; received bytes are buffered by this thread.
 */
public final class UsbPaxConnection extends Thread implements PhysicalInterface {

    private static final String logPrefix = "[USB PAX THREAD] ";
    /**
     * Most recently built instance; close() clears it only when it is called on that same
     * instance.
     */
    private static UsbPaxConnection currentInstance;
    /**
     * initUsbConnection registers this receiver, and requestPermission waits on its monitor and
     * then unregisters it; UsbPaxPermissionReceiver notifies on the same object.
     */
    private static BroadcastReceiver permissionReceiver;
    private static PendingIntent permissionIntent;

    /**
     * Set by startConnectThread and cleared by run() when it takes the request; while it is false,
     * run() sleeps 100 ms at a time.
     */
    private boolean connectRequested;
    /**
     * True while run() holds an open link; closeConnections clears it, which ends run()'s read
     * loop.
     */
    private boolean connected;
    /**
     * run() sets this after each connect try, whether or not it worked, so the wait loop in
     * initUsbConnection can also stop on failure.
     */
    private  boolean connectAttempted;
    private ICommUsbHost.IUsbDeviceInfo selectedDevice = null;
    private ICommUsbHost usbHost = null;
    /**
     * Holds received bytes not yet read; unread data lies from readOffset (inclusive) to
     * writeOffset (exclusive).
     */
    private final byte[] receiveBuffer;
    private int readOffset;
    private int writeOffset;
    /**
     * Guards receiveBuffer and both offsets between run(), which writes, and receive() and
     * hasData(), which read.
     */
    private final ReentrantLock bufferLock;

    public UsbPaxConnection() {
        this.usbHost = null;
        this.selectedDevice = null;
        this.connectRequested = false;
        this.connected = false;
        this.connectAttempted = false;
        this.receiveBuffer = new byte[32000];
        this.readOffset = 0;
        this.writeOffset = 0;
        this.bufferLock = new ReentrantLock();
        // only one reader thread at a time: stop the previous one
        if (currentInstance != null) {
            currentInstance.interrupt();
        }
        currentInstance = this;

    }

    /**
     * Ask the permission for the usb device selectedDevice
     * the permission is only required when need to connect to the device
     *
     * @param device the device to request permission
     * @return true if permission already granted or true permission granted, else return false
     */
    private static boolean requestPermission(UsbDevice device) {

        //Get the Usb service
        UsbManager usbManager = (UsbManager) NepLibrary.context.getSystemService(Context.USB_SERVICE);

        //Check if already granted
        if (usbManager.hasPermission(device)) {
            SylavexLogger.sylavexLogger.info(logPrefix + "permission already granted for USB device: " + device);
            // initUsbConnection registered the receiver just before this call, so it is
            // unregistered here too, even though no broadcast is needed.
            NepLibrary.context.unregisterReceiver(permissionReceiver);
            return true;
        } else {
            SylavexLogger.sylavexLogger.info(logPrefix + "requesting permission for USB device: " + device);
            // The monitor is taken before the request, so the broadcast cannot wake anyone until
            // wait() releases it; onReceive synchronizes on the same receiver and blocks until
            // then, so the wake-up is not lost.
            synchronized (permissionReceiver) {
                usbManager.requestPermission(device, permissionIntent);
                try {
                    permissionReceiver.wait();
                } catch (InterruptedException ignore) {
                }
            }
            // Unregistered on both paths, so each request needs a fresh registration.
            NepLibrary.context.unregisterReceiver(permissionReceiver);
            // Permission is read again from UsbManager rather than from the broadcast, so a denial
            // or an interrupted wait gives false unless permission was granted in the meantime.
            return usbManager.hasPermission(device);
        }
    }

    /**
     * Hands a connect request to run(). connectAttempted is reset first so the caller's wait loop
     * does not end on an earlier attempt. A thread that is already running picks up
     * connectRequested in its idle loop. On a thread that has ended, start() throws
     * IllegalThreadStateException; the catch then marks the attempt done so the waiter returns.
     */
    private void startConnectThread() {
        SylavexLogger.sylavexLogger.warning(logPrefix + "initUSBCardReaderClient() Start thread");
        try {
            connectAttempted = false;
            connectRequested = true;
            if (!isAlive()) {
                start();
            }
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.severe(logPrefix + "initUSBCardReaderClient() " + e);
            connectAttempted = true; // end attempt
        }
    }

    /***
     * 1. Create usbHost
     * 2. iterate an find the USB selected
     * 3. set the device to usbHost with the final value.
     * 4. Open Connection with the reader in usbHost
     *
     * @return boolean value: open connection successful or not
     */
    private boolean initUsbConnection() {
        SylavexLogger.sylavexLogger.info(logPrefix + "Init USB connection...");
        try {
            // A new host is created on each call; run() reads the usbHost field, so a thread that
            // is still running uses this new host on its next connect.
            usbHost = PaxGLComm.getInstance(NepLibrary.context).createUsbHost();
            ICommUsbHost.IUsbDeviceInfo tmpSelectedDevice = null;
            ArrayList<ICommUsbHost.IUsbDeviceInfo> devices = usbHost.getPeerDevice(); //getconnectedDevice (find the pax peripherial)
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
                SylavexLogger.sylavexLogger.info(logPrefix + "getUSBDevice() + dev count = " + devices.size());
            if (devices.size() != 0) {
                for (ICommUsbHost.IUsbDeviceInfo d : devices) {
                    if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                        SylavexLogger.sylavexLogger.info(logPrefix + "dName: " + d.getDevice().getDeviceName());
                        SylavexLogger.sylavexLogger.info(logPrefix + "vid: " + d.getDevice().getVendorId());
                        SylavexLogger.sylavexLogger.info(logPrefix + "pid: " + d.getDevice().getProductId());
                        SylavexLogger.sylavexLogger.info("interface num = " + d.getDeviceInterfaces().size());
                        for (UsbInterface usbInterface : d.getDeviceInterfaces()) {
                            SylavexLogger.sylavexLogger.info(logPrefix + "usbInterface-getInterfaceClass : " + usbInterface.getInterfaceClass());
                            SylavexLogger.sylavexLogger.info(logPrefix + "usbInterface-getInterfaceSubclass : " + usbInterface.getInterfaceSubclass());
                            SylavexLogger.sylavexLogger.info(logPrefix + "usbInterface-getInterfaceProtocol : " + usbInterface.getInterfaceProtocol());
                        }
                    }
                    UsbDevice usbdevice = d.getDevice();
                    // It find the S300 pax device celui examinné est il un pax
                    String pName = usbdevice.getProductName();
                    // Selection rule: the first device whose upper-cased product name is one of
                    // the three models wins at once; otherwise the first device that isPaxDevice
                    // accepts is kept. Example: for [unnamed PAX device, "q30"], the loop keeps
                    // the first, then breaks on the second, so "q30" is chosen.
                    if (pName != null && (pName.toUpperCase().contentEquals("S300") || pName.toUpperCase().contentEquals("Q30") || pName.toUpperCase().contentEquals("Q25"))) {
                        tmpSelectedDevice = d;
                        break;
                    }
                    // cas où il ne trouve pas le nom du device mais qui est un pax
                    if (tmpSelectedDevice == null && d.isPaxDevice()) {
                        tmpSelectedDevice = d;
                    }
                }
            }
            // Stored before run() starts, because run() returns at once when selectedDevice is
            // null.
            this.selectedDevice = tmpSelectedDevice;
            // With no matching device, the method falls through to return false without posting
            // any UI message.
            if (selectedDevice != null) {

                // Bind the usbHost to the selected device for reading and writing
                usbHost.setUsbDevice(this.selectedDevice.getDevice(), null, 0); // relie le usbhost à un usbDevices ici le selectedDevice
                NepLibrary.uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "Vérification autorisation de connexion USB...", MessageCode.POSMATE_CONNECTION));

                // Handle permissions
                // set the permission receiver
                permissionReceiver = new UsbPaxPermissionReceiver(this);
                IntentFilter usbPermissionFilter = new IntentFilter("com.sylavex.mpos.USB_PERMISSION");
                NepLibrary.context.registerReceiver(permissionReceiver, usbPermissionFilter);
                // setPackage limits delivery of the broadcast to this app. From Android 12 (API S)
                // a PendingIntent must declare its mutability; this one is mutable so the system
                // can add the device and permission extras.
                permissionIntent = PendingIntent.getBroadcast(NepLibrary.context, 0, new Intent("com.sylavex.mpos.USB_PERMISSION").setPackage(NepLibrary.context.getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

                // Blocks this thread until the permission answer arrives.
                boolean tmpPermissionGranted = requestPermission(this.selectedDevice.getDevice());
                if (tmpPermissionGranted) {
                    NepLibrary.uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "Connexion au lecteur via USB...", MessageCode.POSMATE_CONNECTION));
                    startConnectThread();
                    // wait start end
                    while ( !connected && !connectAttempted) {
                        try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // evaluate end status
                    if (connected) {
                        return true;
                    }
                    else {
                        // After the failure message, the one-second sleep delays the return; a
                        // refused permission below does the same.
                        NepLibrary.uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "Echec de la connexion USB", MessageCode.POSMATE_CONNECTION));
                        try {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                } else {
                    NepLibrary.uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "Connexion USB non autorisée", MessageCode.POSMATE_CONNECTION));
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception, such as from the PAX host or from registering the receiver, is logged
            // and reported as false.
            SylavexLogger.sylavexLogger.severe(logPrefix + ">> Exception: " + e);
        }
        return false;
    }

    /**
     * Same registration as inside initUsbConnection. requestPermission unregisters the receiver on
     * every path, so each permission request needs a fresh registration like this one.
     */
    private void setupPermissionReceiver() {
        permissionReceiver = new UsbPaxPermissionReceiver(this);
        IntentFilter usbPermissionFilter = new IntentFilter("com.sylavex.mpos.USB_PERMISSION");
        NepLibrary.context.registerReceiver(permissionReceiver, usbPermissionFilter);
        permissionIntent = PendingIntent.getBroadcast(NepLibrary.context, 0, new Intent("com.sylavex.mpos.USB_PERMISSION").setPackage(NepLibrary.context.getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
    }

    /**
     * Synchronized on this instance. Resetting both offsets drops any unread bytes. Clearing
     * connected makes run()'s read loop exit, so the thread goes back to waiting for
     * connectRequested; the usbHost object itself is kept.
     */
    private synchronized void closeConnections() {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
            SylavexLogger.sylavexLogger.info(logPrefix + "Closing Connections...");
        readOffset = writeOffset = 0;
        if (usbHost != null) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
                SylavexLogger.sylavexLogger.info(logPrefix + "Closing socket...");
            try {
                usbHost.disconnect();
            } catch (CommException e) {
                e.printStackTrace();
            }
        }
        connected = false;
    }

    /**
     * Applies the same selection rule as initUsbConnection to the existing usbHost, which must
     * already be set. It returns a named model match at once, or else the first PAX device, or
     * else null, including when no device is attached.
     */
    private ICommUsbHost.IUsbDeviceInfo findPaxDevice() {
        // Iterate and find PAX device
        ArrayList<ICommUsbHost.IUsbDeviceInfo> devices = usbHost.getPeerDevice();
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
            SylavexLogger.sylavexLogger.info(logPrefix + "getUSBDevice() + dev count = " + devices.size());

        if (devices.size() == 0) {
            return null;
        }
        ICommUsbHost.IUsbDeviceInfo tmpSelectedDevice = null;
        for (ICommUsbHost.IUsbDeviceInfo d : devices) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info(logPrefix + "dName: " + d.getDevice().getDeviceName());
                SylavexLogger.sylavexLogger.info(logPrefix + "vid: " + d.getDevice().getVendorId());
                SylavexLogger.sylavexLogger.info(logPrefix + "pid: " + d.getDevice().getProductId());
                SylavexLogger.sylavexLogger.info("interface num = " + d.getDeviceInterfaces().size());
                for (UsbInterface usbInterface : d.getDeviceInterfaces()) {
                    SylavexLogger.sylavexLogger.info(logPrefix + "usbInterface-getInterfaceClass : " + usbInterface.getInterfaceClass());
                    SylavexLogger.sylavexLogger.info(logPrefix + "usbInterface-getInterfaceSubclass : " + usbInterface.getInterfaceSubclass());
                    SylavexLogger.sylavexLogger.info(logPrefix + "usbInterface-getInterfaceProtocol : " + usbInterface.getInterfaceProtocol());
                }
            }
            UsbDevice usbdevice = d.getDevice();
            // It find the S300 pax device celui examinné est il un pax
            String pName = usbdevice.getProductName();
            if (pName != null && (pName.toUpperCase().contentEquals("S300") || pName.toUpperCase().contentEquals("Q30") || pName.toUpperCase().contentEquals("Q25"))) {
                return d;
            }
            // cas où il ne trouve pas le nom du device mais qui est un pax
            if (tmpSelectedDevice == null && d.isPaxDevice()) {
                tmpSelectedDevice = d;
            }
        }
        return tmpSelectedDevice;
    }

    @Override
    public final int close() {
        // Clears the static reference only when this is the live instance, then drops the link and
        // interrupts run(). The interrupt ends run()'s sleep or loop, after which run() nulls
        // usbHost and selectedDevice. Always returns 1.
        if (this == currentInstance) {
            currentInstance = null;
        } else {
            SylavexLogger.sylavexLogger.severe(logPrefix + "close() not the good one");
        }
        closeConnections();
        try {
            interrupt();
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.severe(logPrefix + "close() " + e);
        }
        return 1;
    }

    @Override
    public final int open(String param) {
        // Closing first clears stale buffered bytes and ends any read loop, so a running thread is
        // idle when initUsbConnection asks for a new connect.
        closeConnections();
        if (initUsbConnection()) {
            return 1;
        }
        return -1;
    }

    @Override
    public final int send(byte[] pbuffer, int max) {
        // Only the first max bytes are sent; a copy is made when max differs from the array
        // length.
        byte[] buff = pbuffer;
        if (max != pbuffer.length) {
            buff = Arrays.copyOfRange(pbuffer, 0, max);
        }
        try {
            this.usbHost.send(buff);
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.severe(logPrefix + "send() " + e);
            // On a send failure, the link is reopened once through open() and the same bytes are
            // sent again; this local shadows the connected field and holds open()'s 1 or -1.
            int connected = open(null);
            if (connected <= 0) {
                return -1;
            }
            try {
                this.usbHost.send(buff);
            } catch (Exception e1) {
                SylavexLogger.sylavexLogger.severe(logPrefix + "send() second attempt " + e1);
                return -1;
            }
        }
        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
            SylavexLogger.sylavexLogger.fine(logPrefix + ByteUtils.formatTrace(1, pbuffer, 0, max));
        } else if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info(logPrefix + "send() bytes sent :" + max);
        }
        // Returns the requested count, not a count reported by the host.
        return max;
    }

    @Override
    public final int receive(byte[] pbuffer, int offset, int max, int timeout) {
        long t0 = System.currentTimeMillis();
        do {
            try {
                bufferLock.lock();
                // Copies at most max unread bytes into pbuffer at offset and returns how many were
                // copied. Example: writeOffset 10, readOffset 4 and max 100 copy 6 bytes;
                // readOffset reaches 10, equals writeOffset, and both reset to 0, so later data is
                // written from the start of the buffer.
                int available = writeOffset - readOffset;
                if (available > 0) {
                    if (max >= writeOffset - readOffset) {
                        max = writeOffset - readOffset;
                    }
                    System.arraycopy(this.receiveBuffer, readOffset, pbuffer, offset, max);
                    readOffset += max;

                    //reset offset in necessary
                    if (readOffset == writeOffset)
                        readOffset = writeOffset = 0;
                    return max;
                }
            } finally {
                bufferLock.unlock();
            }

            // While nothing is buffered, it tries again every millisecond until
            // ByteUtils.isTimeout reports the timeout has passed, then returns 0; the sleep is
            // skipped when timeout is not positive.
            if (timeout > 0) {
                ByteUtils.sleep(1);
            }
        }
        while (!ByteUtils.isTimeout(t0, timeout));

        return 0;
    }

    @Override
    public final boolean hasData(int timeout) {
        System.currentTimeMillis();
        // Checks the buffer once under the lock and returns at once; the timeout argument adds no
        // wait.
        try {
            bufferLock.lock();
            int available = writeOffset - readOffset;
            if (available > 0) {
                return true;
            }
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.severe(logPrefix + "wait() available error..." + e);
        } finally {
            bufferLock.unlock();
        }
        return false;
    }

    @Override
    public final int discard() {
        if (writeOffset - readOffset > 0 && SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
            SylavexLogger.sylavexLogger.warning(logPrefix + "trash() " + (writeOffset - readOffset));
        }
        // Drops all unread bytes by resetting both offsets, and always returns 0.
        writeOffset = readOffset = 0;
        return 0;
    }

    @Override
    public final void run() {
        byte[] in;

        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
            SylavexLogger.sylavexLogger.info(logPrefix + "**************** RUN START ***********************");

        // The flags start cleared. Without a selected device, the attempt is marked done at once,
        // so initUsbConnection's wait loop ends with connected false.
        connectAttempted = false;
        connected = false;

        if (this.selectedDevice == null) {
            connectAttempted = true; // end attempt
            return;
        }

        try {
            // Outer loop: idles in 100 ms sleeps until startConnectThread sets connectRequested.
            // An interrupt during that sleep throws InterruptedException, which the catch at the
            // bottom takes, and the thread ends.
            while (!Thread.currentThread().isInterrupted()) {
                if (!connectRequested) {
                    Thread.sleep(100);
                    continue;
                }

                // Not Connected
                connectRequested = false;
                // The request is consumed before connecting, so one request gives exactly one
                // attempt.
                connected = false;
                connectAttempted = false;

                //setup the usbDevice
                this.usbHost.setUsbDevice(this.selectedDevice.getDevice(), null, 0);

                // try to connect
                try {
                    if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
                        SylavexLogger.sylavexLogger.info(logPrefix + "Trying to connect");
                    this.usbHost.connect();
                    if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
                        SylavexLogger.sylavexLogger.info(logPrefix + "Connect OK");
                    connected = true;
                } catch (Exception e) {
                    if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
                        SylavexLogger.sylavexLogger.severe(logPrefix + "Connection :" + e);
                }
                // Set after both outcomes, so the waiting caller can read connected as the result.
                connectAttempted = true; // end attempt

                // connected, start loop
                if (connected) {
                    usbHost.setRecvTimeout(500);

                    // The read loop runs until an interrupt or until closeConnections clears
                    // connected; after it ends, the outer loop waits for the next request.
                    while (!Thread.currentThread().isInterrupted() && connected) {
                        // receive data
                        try {
                            in = this.usbHost.recvNonBlocking();
                            if (in != null && in.length > 0) {
                                // log received bytes
                                if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
                                    SylavexLogger.sylavexLogger.fine(ByteUtils.formatTrace(0, in, 0, in.length));
                                } else if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                                    SylavexLogger.sylavexLogger.info("recv() bytes received :" + in.length);
                                }
                                // copy received bytes in the buffer
                                try {
                                    bufferLock.lock();
                                    // When new data would run past the end and some bytes were
                                    // already read, the unread part moves to the front. Example:
                                    // with readOffset 30000, writeOffset 31990 and 20 new bytes,
                                    // 1990 bytes move to 0, writeOffset becomes 1990, and the new
                                    // bytes land at 1990..2009.
                                    if (writeOffset + in.length > this.receiveBuffer.length && readOffset > 0) {
                                        // move unread bytes to the start of the buffer
                                        System.arraycopy(this.receiveBuffer, readOffset, this.receiveBuffer, 0, writeOffset - readOffset);
                                        writeOffset -= readOffset;
                                        readOffset = 0;
                                    }
                                    // If there is still not enough room, only the part that fits
                                    // is copied and the rest is logged as dropped.
                                    int length = Math.min(in.length, this.receiveBuffer.length - writeOffset);
                                    if (length < in.length) {
                                        SylavexLogger.sylavexLogger.severe(logPrefix + "recv() buffer full, bytes dropped :" + (in.length - length));
                                    }
                                    System.arraycopy(in, 0, this.receiveBuffer, writeOffset, length);
                                    writeOffset += length;
                                } finally {
                                    bufferLock.unlock();
                                }
                            } else {
                                //if nothing received wait 10ms
                                ByteUtils.sleep(10);
                            }
                        } catch (Exception e) {
                            // A read error does not end the loop: connected stays true, so the
                            // read is tried again after a one-second pause.
                            SylavexLogger.sylavexLogger.severe(logPrefix + ">> Exception: " + e);
                            ByteUtils.sleep(1000);
                        }
                    }
                }
            }
        } catch (Exception usbEx) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe(logPrefix + ">> Exception: " + usbEx);
                usbEx.printStackTrace();
            }
        }

        //exiting the method
        closeConnections();
        // The thread has ended, so the host and device are released. A Thread cannot be started
        // twice, so a later startConnectThread on this instance ends up in its catch.
        usbHost = null;
        selectedDevice = null;

        if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
            SylavexLogger.sylavexLogger.info(logPrefix + "**************** RUN END ***********************");
        }
    }
}
