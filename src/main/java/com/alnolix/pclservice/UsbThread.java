/*
 * Runs the USB side of the service: it waits until a companion is activated and plugged in, opens
 * its USB serial port, starts the service's three IP threads and then copies every chunk read from
 * the port into the service's IpTxQueue until the link drops or the thread is cancelled. Other
 * code sends bytes to the device through write. A detach broadcast, a read or queue failure, or
 * cancel closes the port and stops the IP threads, and run then loops back to waiting. The port
 * field is shared between the reading thread, writers and closers, and is guarded by two static
 * locks that are always taken read lock first, then write lock.
 */
package com.alnolix.pclservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.alnolix.pclservice.PclService.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

// Connection is established with the activated USB companion
class UsbThread extends Thread {

    private static final String TAG = "PCLSERVICELIB_2.14.02";

    // Bluetooth service
    private final BluetoothService bluetoothService;

    private UsbManager                          mUsbManager             = null;
    private UsbSerialPort                       mUsbSerialPort;
    /**
     * Static, so these two locks are shared by every UsbThread instance; connect and
     * closeUsbSerialPort hold both (read, then write), so the port is never swapped or closed
     * during a read or a write.
     */
    private static final Object                 mUsbSerialPortWriteLock = new Object();
    private static final Object                 mUsbSerialPortReadLock  = new Object();
    /**
     * Set by run when an activated companion is found; cleared under the receiver's monitor either
     * by a matching detach or at the end of each connection cycle.
     */
    private PclUtilities.UsbCompanion           mUsbCompanion           = null;
    private UsbDeviceConnection                 mUsbDeviceConnection    = null;
    /**
     * Set true at the start of run and cleared only by cancel; every wait and read loop in run
     * checks it.
     */
    private boolean                             mThreadRunning;
    /**
     * True only after connect fully succeeds; closeUsbSerialPort clears it, which ends the read
     * loop in run.
     */
    private boolean                             mUsbConnected;

    public UsbThread(BluetoothService bluetoothService) {
        this.bluetoothService = bluetoothService;
        // Get Usb Manager
        mUsbManager = (UsbManager) bluetoothService.getSystemService(Context.USB_SERVICE);
    }

    // The BroadcastReceiver that tracks USB device disconnection
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Locks the receiver object itself, not the port locks, so it only serialises
                // detach events with each other and with run()'s final closeDevice.
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        PclLog.w(TAG, "UsbThread: Device detached\n" + device);
                        if (mUsbCompanion != null) {
                            // Detaching any other USB device is only logged; only the companion in
                            // use triggers teardown.
                            if (device.equals(mUsbCompanion.getUsbDevice())) {
                                // The port is closed first so the read loop stops, then the IP
                                // threads are stopped, then the device is closed and forgotten.
                                closeUsbSerialPort();
                                manageDisconnectedSocket();
                                mUsbCompanion.closeDevice();
                                mUsbCompanion = null;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Prepare for reception
     */
    private void manageConnectedSocket() {

        // await below returns only after countDown has been called three times on this latch,
        // matching the three threads started here; the latch must be assigned before they start.
        bluetoothService.mLatch = new CountDownLatch(3);

        // Create the IpThread
        PclLog.d(TAG, "UsbThread: " + "manageConnectedSocket start threads");
        bluetoothService.mIpThread = new IpThread(bluetoothService);
        bluetoothService.mIpThread.start();

        // Create the IpTxThread
        bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
        bluetoothService.mIpTxThread.start();

        // Create the IpRxThread
        bluetoothService.mIpRxThread = bluetoothService.new IpRxThread(bluetoothService.IpRxQueue);
        bluetoothService.mIpRxThread.start();

        try {
            // An interrupt ends the wait early: the stack trace is printed and the method returns
            // without waiting further.
            bluetoothService.mLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        PclLog.d(TAG, "UsbThread: " + "manageConnectedSocket Threads running");
    }

    /**
     * Stop the IP threads
     */
    private void manageDisconnectedSocket() {

        // Stops the Tx, Rx and IP threads in that order, each by cancel and then polling isAlive
        // every 10 ms; an interrupt abandons the wait for that thread and moves on. Null or
        // finished threads are skipped, so repeated calls for one disconnection do no harm.
        PclLog.d(TAG, "UsbThread: " + "manageDisconnectedSocket stop threads");
        // Stop threads
        if (bluetoothService.mIpTxThread != null) {
            if (bluetoothService.mIpTxThread.isAlive()) {
                PclLog.d(TAG, "UsbThread: " + "manageDisconnectedSocket stop IpTxThread");
                bluetoothService.mIpTxThread.cancel();
                while (bluetoothService.mIpTxThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        if (bluetoothService.mIpRxThread != null) {
            if (bluetoothService.mIpRxThread.isAlive()) {
                PclLog.d(TAG, "UsbThread: " + "manageDisconnectedSocket stop IpRxThread");
                bluetoothService.mIpRxThread.cancel();
                while (bluetoothService.mIpRxThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        if (bluetoothService.mIpThread != null) {
            if (bluetoothService.mIpThread.isAlive()) {
                PclLog.d(TAG, "UsbThread: " + "manageDisconnectedSocket stop IpThread");
                bluetoothService.mIpThread.cancel();
                while (bluetoothService.mIpThread.isAlive()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        PclLog.d(TAG, "UsbThread: " + "manageDisconnectedSocket threads stopped");
    }

    // connect to the activated USB companion
    private boolean connect () {
        // Cleared first so that every failure path below leaves it false.
        mUsbConnected = false;
        UsbDevice device = (mUsbCompanion != null) ? mUsbCompanion.getUsbDevice() : null;
        if (device != null) {
            PclLog.d(TAG, "UsbThread: connect to " + mUsbCompanion.getName());
            // Without permission openDevice is not attempted and connect fails; run retries after
            // one second.
            if (mUsbManager.hasPermission(device)) {
                mUsbDeviceConnection = mUsbCompanion.openDevice();
            } else {
                PclLog.e(TAG, "UsbThread: connect hasPermission returns false!");
                return false;
            }
            if (mUsbDeviceConnection != null) {
                // Both locks are held while the port is replaced and opened, so no read or write
                // sees a half-opened port.
                synchronized(mUsbSerialPortReadLock) {
                    synchronized(mUsbSerialPortWriteLock) {
                        mUsbSerialPort = mUsbCompanion.getUsbSerialPort();
                        if (mUsbSerialPort != null) {
                            try {
                                mUsbSerialPort.open(mUsbDeviceConnection);
                            } catch (IOException e) {
                                if (mUsbCompanion != null) {
                                    mUsbCompanion.closeDevice();
                                }
                                return false;
                            }
                        } else {
                            PclLog.e(TAG, "UsbThread: connect getUsbSerialPort returns null!");
                            return false;
                        }
                    }
                }
            } else {
                PclLog.e(TAG, "UsbThread: connect openDevice returns null!");
                return false;
            }
        } else {
            PclLog.e(TAG, "UsbThread: connect device is null!");
            return false;
        }
        mUsbConnected = true;
        return true;
    }

    public void run() {
        PclLog.d(TAG, "UsbThread: Started");

        mThreadRunning = true;

        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The receiver stays registered for the whole of run and is unregistered only after the
        // outer loop ends.
        bluetoothService.registerReceiver(mUsbReceiver, filter);
        // this loops until cancelled
        while (mThreadRunning) {
            // check there is an activated companion
            String activatedCompanion = bluetoothService.mPclUtil.getActivatedCompanion();
            // Polls once a second until a companion is activated; an interrupt only prints a
            // trace, so this wait ends only when cancel clears mThreadRunning.
            while ((activatedCompanion == null) && mThreadRunning) {
                try {
                    sleep(1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                activatedCompanion = bluetoothService.mPclUtil.getActivatedCompanion();
            }
            if (!mThreadRunning) break;
            PclLog.i(TAG, "UsbThread: Activated companion = " + activatedCompanion);
            // wait for activated companion as USB device
            boolean companionPlugged = false;
            do {
                PclLog.w(TAG, "UsbThread: getUsbCompanions");
                // The first companion that reports isActivated is taken; if none does, the list is
                // fetched again after one second.
                java.util.Collection<PclUtilities.UsbCompanion> companions = bluetoothService.mPclUtil.getUsbCompanions();
                for (PclUtilities.UsbCompanion comp : companions) {
                    if (comp.isActivated()) {
                        mUsbCompanion = comp;
                        companionPlugged = true;
                        break;
                    }
                }
                if (!companionPlugged) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            } while (mThreadRunning && !companionPlugged);
            if (!mThreadRunning) break;
            PclLog.w(TAG, "UsbThread: Activated companion is plugged!");

            // manage connection and communication
            if (!connect()) {
                PclLog.e(TAG, "UsbThread: connect failed!");
                try {
                    // After a failed connect, waits one second and restarts the outer loop from
                    // the activated-companion check; an interrupt here ends run.
                    sleep(1000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    PclLog.d(TAG, "UsbThread: Interrupted");
                    break;
                }
                continue;
            }
            // If cancel came after a successful connect, no IP threads are started and the read
            // loop below is skipped.
            if (mThreadRunning) {
                manageConnectedSocket();
            } else {
                PclLog.d(TAG, "UsbThread: Cancelled");
            }
            // One 8192-byte buffer is reused; each successful read queues a fresh copy of just its
            // bytes, e.g. a 20-byte read queues a new 20-byte array, so queued data never aliases
            // the buffer.
            byte buffer[] = new byte[8192];
            while (mThreadRunning && mUsbConnected) {
                // Connected so read
                Arrays.fill(buffer, (byte) 0);
                int num = -1;
                synchronized (mUsbSerialPortReadLock) {
                    if (mUsbSerialPort != null) {
                        try {
                            // The 100 ms timeout makes read return periodically, so the loop
                            // rechecks mThreadRunning and mUsbConnected. If the port is already
                            // null, num stays -1 and nothing is queued.
                            num = mUsbSerialPort.read(buffer, 100);
                        } catch (IOException e) {
                            PclLog.d(TAG, "UsbThread: read IOException (serial port closed)");
                            closeUsbSerialPort();
                            manageDisconnectedSocket();
                        }
                    }
                }
                // Zero bytes means the timeout passed with no data; nothing is queued.
                if (num > 0) {
                    // process the read buffer
                    try {
                        bluetoothService.IpTxQueue.put(Arrays.copyOf(buffer, num));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        closeUsbSerialPort();
                        manageDisconnectedSocket();
                    }
                }
            }
            PclLog.w(TAG, "UsbThread: After Running && Connected");
            // Stops the IP threads again (a no-op if the failure path already did) and closes the
            // companion under the receiver's monitor, so this and a detach broadcast do not both
            // close it.
            manageDisconnectedSocket();
            synchronized (mUsbReceiver) {
                if (mUsbCompanion != null) {
                    mUsbCompanion.closeDevice();
                    mUsbCompanion = null;
                }
            }
        }
        // Final cleanup after cancel; closing an already closed port only repeats the log and the
        // device connection close.
        closeUsbSerialPort();
        manageDisconnectedSocket();
        bluetoothService.unregisterReceiver(mUsbReceiver);
        PclLog.d(TAG, "UsbThread: Ended");
    }

    /**
     * Write to the USB serial port.
     *
     * @param buffer The bytes to write
     */
    public void write(byte[] buffer) {
        // Loops until the whole buffer is sent, each call with a 100 ms timeout and only the
        // unsent tail; e.g. for 1000 bytes, if the first call writes 512, the next sends a copy of
        // the last 488. With no open port the bytes are dropped; an IOException returns after a
        // partial write.
        synchronized(mUsbSerialPortWriteLock) {
            if (mUsbSerialPort != null) {
                int bytesWrittenTotal = 0;
                do {
                    try {
                        // send only the bytes not yet written
                        byte[] remaining = Arrays.copyOfRange(buffer, bytesWrittenTotal, buffer.length);
                        int numBytesWritten = mUsbSerialPort.write(remaining, 100);
                        bytesWrittenTotal += numBytesWritten;
                    } catch (IOException e) {
                        PclLog.w(TAG, "UsbThread: write IOException (stream closed)");
                        return;
                    }
                } while (bytesWrittenTotal < buffer.length);
            }
        }
    }

    void cancel() {
        PclLog.d(TAG, "UsbThread: Cancelling...");
        // The flag is cleared first so every loop in run exits, the port is closed so the read
        // loop stops, and interrupt wakes any sleep or latch wait.
        mThreadRunning = false;
        closeUsbSerialPort();
        interrupt();
    }

    void closeUsbSerialPort() {
        PclLog.w(TAG, "UsbThread: closeUsbSerialPort");
        // Cleared before the locks are taken, so the read loop exits as soon as the read in
        // progress returns and releases the read lock.
        mUsbConnected = false;
        synchronized(mUsbSerialPortReadLock) {
            synchronized(mUsbSerialPortWriteLock) {
                if (mUsbSerialPort != null) {
                    try {
                        mUsbSerialPort.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mUsbSerialPort = null;
                }
            }
        }
        // The device connection is closed after the port and outside the locks.
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.close();
        }
    }
}
