/*
 * Drives a USB thermal printer through the Android USB host API. connect finds an attached device
 * by vendor ID and a product ID given by the caller, asks for permission, opens it, and claims
 * interface 0 with its bulk endpoints. send and receive each start a worker thread (SendThread,
 * ReceiveThread) that does the bulk transfers, while the calling thread polls it every 10 ms under
 * mOutputSync or mInputSync until it finishes or the timeout passes. A transfer failure calls
 * connectionLost, which releases and closes the connection, nulls the endpoints and sets connect
 * state 0, so later send, receive and reset calls fail with "Port closed." connect must succeed
 * before any of these are used.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Build;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Relies on state inherited from ManagerBase: the mOutputSync and mInputSync locks, mLastSendSize,
 * and the connect state read and written through getConnectState and setConnectState.
 */
public class UsbManager extends ManagerBase {

    private static final String CLASS_NAME = "UsbManager";

    /**
     * Vendor ID a device must match in connect, together with the product ID passed by the caller.
     */
    private static final int VENDOR_ID       = 0x0619;
    private static final String ACTION_USB_PERMISSION  = "com.android.example.USB_PERMISSION";

    /**
     * The platform USB service, written with its full name because this class uses the same simple
     * name.
     */
    private android.hardware.usb.UsbManager mUsbManager;
    private PendingIntent mPermissionIntent;
    /**
     * mConnection, mInterface and the two endpoints are set by connect and nulled together by
     * closeUsbDeviceConnection; send, receive and reset treat a null here as a closed port.
     */
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mInputEndpoint;
    private UsbEndpoint mOutputEndpoint;
    /**
     * Holds the running sender only while send is polling it; it is reset to null in send's
     * finally block.
     */
    private SendThread mSendThread;
    /**
     * Set to false when close starts and to true once the background close thread has finished, so
     * callers can poll isDisconnected.
     */
    private boolean mDisconnected;

    public UsbManager(Context context) {
        mUsbManager = (android.hardware.usb.UsbManager)context.getSystemService(Context.USB_SERVICE);
        Intent permissionIntent = new Intent(ACTION_USB_PERMISSION);
        // Restricting the intent to this package keeps the permission broadcast inside the app.
        permissionIntent.setPackage(context.getPackageName());
        // From Android 12 (S) a PendingIntent must declare its mutability; FLAG_MUTABLE lets the
        // system add the device and grant result extras to the broadcast.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, permissionIntent, flags);
        mSendThread = null;
    }

    @Override
    public void connect(Object device) throws PrinterException {
        // The argument's string form must be a decimal product ID: "3" gives productId 3, a
        // non-numeric string makes the Integer constructor throw NumberFormatException, and a null
        // argument throws NullPointerException.
        String deviceBuff = device.toString();
        Integer usbProductId = new Integer(deviceBuff);
        int productId = usbProductId.intValue();

        // Logs the product ID as eight hex digits, for example 3 becomes 00000003.
        LogCatUtil.debug(CLASS_NAME, "connect", 0 ,
                String.format("%08X", new Integer(productId)));

        UsbDevice usbDevice = null;

        // Get USB device
        if (mUsbManager == null) {
            throw new PrinterException(-1, "Failed to get handle.");
        }

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        if (deviceIterator != null) {
            while (deviceIterator.hasNext()) {
                usbDevice = deviceIterator.next();

                int vendorId = usbDevice.getVendorId();
                int deviceProductId  = usbDevice.getProductId();
                // The first device matching both IDs is used. requestPermission only posts the
                // request and does not wait for an answer, so if permission is not yet granted,
                // openDevice below throws SecurityException.
                if (vendorId == VENDOR_ID && deviceProductId == productId) {
                    mUsbManager.requestPermission(usbDevice, mPermissionIntent);
                    break;
                }
                // Cleared on each non-matching device so that running out of devices leaves
                // usbDevice null, which the check below turns into "Failed to connect."
                usbDevice = null;
            }
        }

        if (usbDevice == null) {
            throw new PrinterException(-21, "Failed to connect.");
        }

        // Only interface 0 is used. Each bulk endpoint is stored by direction, so if several share
        // a direction the last one wins; a direction with no bulk endpoint keeps its earlier value
        // (null on a new instance or after a close).
        mInterface = usbDevice.getInterface(0);
        int endpointCount = mInterface.getEndpointCount();
        for (int i = 0; i < endpointCount; i++) {
            if (mInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (mInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                    mInputEndpoint = mInterface.getEndpoint(i);
                }
                else {
                    mOutputEndpoint = mInterface.getEndpoint(i);
                }
            }
        }
        try {
            // A SecurityException from missing permission is reported as error -1 rather than as a
            // connect failure.
            mConnection = mUsbManager.openDevice(usbDevice);
        } catch(SecurityException e) {
            throw new PrinterException(-1, "Failed to get handle.");
        }
        if (mConnection == null) {
            throw new PrinterException(-21, "Failed to connect.");
        }
        else {
            // Passing true forces any kernel driver bound to the interface to detach so this app
            // can claim it.
            mConnection.claimInterface(mInterface, true);
        }
        // close treats any state other than 0 as open; close and connectionLost set it back to 0.
        setConnectState(3);
        mLastSendSize = 0;

        LogCatUtil.debug(CLASS_NAME, "connect", 1);
    }

    @Override
    public void connect(Object deviceId, boolean connectTypeDefinite)
            throws PrinterException {
        // This overload always fails, whatever its arguments.
        throw new PrinterException(-1, "Failed to get handle.");
    }

    @Override
    public void close(boolean restart) throws PrinterException {

        LogCatUtil.debug(CLASS_NAME, "close", 0);

        int state = getConnectState();

        // Closing a port that was never opened, or is already closed, is an error rather than a
        // no-op.
        if ( mConnection == null || ( state == 0 ) ) {
            throw new PrinterException(-12, "Port closed.");
        }
        // Cleared before the worker starts, so isDisconnected reads false until the thread below
        // has released the device.
        mDisconnected = false;
        // Close handle
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogCatUtil.debug(CLASS_NAME, "close:run", 0);
                // Taking mOutputSync makes the close wait until any send or reset holding that
                // lock has returned; a receive in progress is not waited for.
                synchronized (mOutputSync) {
                    closeUsbDeviceConnection(mConnection, mInterface);
                    setConnectState(0);
                }
                mDisconnected = true;
                LogCatUtil.debug(CLASS_NAME, "close:run", 1);
            }
        }).start();

        LogCatUtil.debug(CLASS_NAME, "close", 1);
    }

    @Override
    public void send(int streamId, byte[] buffer, int timeout)
            throws PrinterException {

        // Cleared first so mLastSendSize reads 0 if the checks below throw.
        mLastSendSize = 0;

        if (buffer == null || buffer.length == 0) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        // Sends the whole buffer through the ranged overload.
        send(streamId, buffer, 0, buffer.length, timeout);
    }

    @Override
    public void send(int streamId, byte[] buffer, int offset, int size, int timeout)
            throws PrinterException {

        LogCatUtil.debug(CLASS_NAME, "send", 0);

        mLastSendSize = 0;

        // Only the buffer itself is checked here; an offset and size reaching past its end make
        // arraycopy throw inside SendThread, which ends as "Port closed." and drops the
        // connection.
        if (buffer == null || buffer.length == 0) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        // If not connected
        if (mConnection == null || mOutputEndpoint == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        // Check parameter
        if (timeout <= 0) {
            throw new PrinterException(-201, "Send timeout.");
        }

        synchronized (mOutputSync) {
            // Set timeout time
            long finishTime = new Date().getTime();
            // Deadline in milliseconds, for example a timeout of 5000 gives a deadline five
            // seconds after this point.
            finishTime += timeout;

            // Send data
            mSendThread = new SendThread(mOutputEndpoint, buffer, offset, size);
            // The worker does the transfers while this thread checks isComplete every 10 ms
            // against the deadline.
            mSendThread.start();
            try {
                // Check send complete or timeout
                while (mSendThread.isComplete() == false) {
                    // Check timeout
                    if (finishTime <= new Date().getTime()) {
                        // cancel only sets a flag checked between 1024-byte chunks, so a chunk
                        // already inside bulkTransfer keeps running after this method throws.
                        mSendThread.cancel();
                        LogCatUtil.debug(CLASS_NAME, "send", 2, "Send timeout.");
                        throw new PrinterException(-201, "Send timeout.");
                    }

                    try {
                        // An interrupt is ignored; the loop still ends only on completion or at
                        // the deadline.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // no process
                    }
                }

                // An error the worker recorded is rethrown on the caller's thread.
                PrinterException exception = mSendThread.getException();
                if (exception != null) {
                    throw exception;
                }
            } finally {
                // Runs on success, timeout and error alike, so mLastSendSize reports the bytes
                // sent before a failure, counted in whole chunks (for example 2048 of 3000).
                mLastSendSize = mSendThread.getSendSize();
                mSendThread = null;
            }
        }

        LogCatUtil.debug(CLASS_NAME, "send", 1);
    }

    @Override
    public byte[] receive(int streamId, int timeout)
            throws PrinterException {

        LogCatUtil.debug(CLASS_NAME, "receive", 0);

        byte[] receiveData;

        // If not connected
        if (mConnection == null || mInputEndpoint == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        // Check parameter
        if (timeout <= 0) {
            throw new PrinterException(-201, "Receive timeout.");
        }

        // mInputSync keeps receive and deleteReceiveData from reading the input endpoint at the
        // same time.
        synchronized (mInputSync) {
            // Set timeout time
            long finishTime = new Date().getTime();
            finishTime += timeout;

            // Receive data
            ReceiveThread receiveThread = new ReceiveThread(mConnection, mInputEndpoint);
            receiveThread.start();

            // Check compleate
            while (receiveThread.isCompleate() == false) {
                // Check timeout
                if (finishTime <= new Date().getTime()) {
                    // The worker sees the cancel flag between its 10 ms reads, so it stops within
                    // about 20 ms of the timeout.
                    receiveThread.cancel();
                    LogCatUtil.debug(CLASS_NAME, "receive", 2, "Receive timeout.");
                    throw new PrinterException(-201, "Receive timeout.");
                }

                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // no process
                }
            }

            PrinterException exception = receiveThread.getException();
            if (exception != null) {
                throw exception;
            }

            // Set received data
            receiveData = receiveThread.getReceiveData();
        }

        LogCatUtil.debug(CLASS_NAME, "receive", 1);

        // On a normal return the array holds 1 to 1024 bytes, since the worker only finishes
        // without data after a cancel (timeout thrown above) or an exception (rethrown above).
        return receiveData;
    }

    @Override
    public void deleteReceiveData(int timeout) throws PrinterException {
        // Unlike receive, a closed port is silently ignored here.
        if (mConnection == null  || mInputEndpoint == null) {
            return;
        }
        synchronized (mInputSync) {
            // One read of up to 256 bytes with a 10 ms limit discards pending input; anything
            // beyond 256 bytes stays queued, and the timeout argument is not used.
            byte[] receiveBuffer = new byte[256];
            mConnection.bulkTransfer(mInputEndpoint, receiveBuffer, receiveBuffer.length, 10);
        }
    }

    @Override
    public void reset(int timeout)
            throws PrinterException {

        LogCatUtil.debug(CLASS_NAME, "reset", 0);

        // If not connected
        if (mConnection == null || mOutputEndpoint == null) {
            throw new PrinterException(-12, "Port closed.");
        }

        // Check parameter
        if (timeout <= 0) {
            throw new PrinterException(-201, "Send timeout.");
        }

        synchronized (mOutputSync) {
            // Reset
            int requesttype = 0x21;
            int request = 0x02;
            int value = 0x0000;
            int index = 0x0000;
            int length = 0;
            byte [] buffer = null;
            int timeouts = timeout;

            // A control transfer with no data stage (null buffer, length 0); the caller's timeout
            // is passed through in milliseconds.
            int ret = mConnection.controlTransfer (requesttype, request, value, index, buffer, length, timeouts);

            // A negative result is treated as a lost device, so the connection is torn down before
            // the error is reported.
            if (ret < 0) {
                connectionLost();
                throw  new PrinterException( -12, "Port closed.");
            }
        }

        LogCatUtil.debug(CLASS_NAME, "reset", 1);
        return;
    }

    /**
     * Called by reset and by both worker threads, on whichever thread saw the failure.
     */
    private void connectionLost() {
        closeUsbDeviceConnection(mConnection, mInterface);
        setConnectState(0);
    }

    /**
     * Synchronized on this instance so the close thread and worker threads cannot release the same
     * connection at once. The fields are nulled in finally even if release or close throws, and a
     * null connection makes this a no-op, so repeated calls do nothing more.
     */
    private synchronized void closeUsbDeviceConnection(UsbDeviceConnection connection,UsbInterface intf) {
        if (connection != null) {
            try {
                if (intf != null) {
                    connection.releaseInterface(intf);
                }
                connection.close();
            } catch (Exception e) {
                //Do Nothing
            }
            finally {
                mConnection = null;
                mInterface = null;
                mInputEndpoint = null;
                mOutputEndpoint = null;
            }
        }
    }

    /**
     * Reads from the input endpoint until some data arrives, a cancel is requested, or an
     * exception is thrown.
     */
    public class ReceiveThread  extends Thread {
        private static final String CLASS_NAME = "ReceiveThread";

        /**
         * These fields hide the outer ones of the same name, so the worker keeps the connection
         * and endpoint it started with even after the outer fields are nulled.
         */
        private UsbDeviceConnection mConnection;
        private UsbEndpoint mInputEndpoint;
        private byte[] mReceiveData;
        private PrinterException mException;
        private boolean mCompleate;
        private boolean mCancel;

        public ReceiveThread(UsbDeviceConnection connection, UsbEndpoint inputEndpoint) {
            mConnection = connection;
            mInputEndpoint = inputEndpoint;
            mCompleate = false;
            mCancel = false;
            mReceiveData = new byte[0];
            mException = null;
        }

        @Override
        public void run() {
            LogCatUtil.debug(CLASS_NAME, "run", 0);

            byte[] tempData = new byte[1024];
            int receiveSize = 0;

            try {
                while (mCancel == false) {
                    // Each read waits at most 10 ms; a negative result counts as no data and the
                    // loop tries again.
                    receiveSize = mConnection.bulkTransfer(mInputEndpoint, tempData, tempData.length, 10);
                    if (receiveSize > 0) {
                        break;
                    }
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        // no process
                    }
                }
            } catch (Exception e) {
                LogCatUtil.debug(CLASS_NAME, "run", 2, "Receive data failed." + "\n" + e.getMessage());
                connectionLost();
                mException = new PrinterException(-12, "Port closed.");
            }

            // The result is cut to the bytes actually read, for example 12 bytes read gives a
            // 12-byte array.
            if (receiveSize > 0) {
                mReceiveData = new byte[receiveSize];
                System.arraycopy(tempData, 0, mReceiveData, 0, receiveSize);
            }
            else {
                mReceiveData = new byte[0];
            }

            LogCatUtil.debug(CLASS_NAME, "receive", 2, "Receive size:" + Integer.toString(receiveSize));

            // Set last, after the data and any exception, because the caller reads those once it
            // sees completion.
            mCompleate = true;

            LogCatUtil.debug(CLASS_NAME, "run", 1);
        }

        public boolean isCompleate() {
            return mCompleate;
        }

        public void cancel() {
            mCancel = true;
        }

        public byte[] getReceiveData() {
            return mReceiveData;
        }

        public PrinterException getException() {
            return mException;
        }
    }

    /**
     * Writes a range of a buffer to the output endpoint in chunks, using the outer mConnection for
     * each chunk.
     */
    public class SendThread extends Thread {
        private static final String CLASS_NAME = "SendThread";

        private final UsbEndpoint mEndpoint;
        private final byte[] mBuffer;
        private int mOffset;
        private final int mSize;
        private PrinterException mException;
        private boolean mComplete;
        private boolean mCancel;
        private int mSendTotalSize;

        public SendThread(UsbEndpoint ep, byte[] sendBuff, int offset, int size) {
            mEndpoint = ep;
            mBuffer = sendBuff;
            mOffset = offset;
            mSize = size;
            mException = null;
            mComplete = false;
            mCancel = false;
            mSendTotalSize = 0;
        }

        @Override
        public void run() {
            LogCatUtil.debug(CLASS_NAME, "run", 0);

            try {
                // Largest number of bytes passed to a single bulkTransfer call.
                final int MAX_PACKET = 1024;
                byte[] tempBuff = new byte[MAX_PACKET];

                while ((mSendTotalSize < mSize) && (mCancel == false)) {
                    // For mSize 3000 the chunks are 1024, 1024 and 952 bytes.
                    int sendSize = mSize - mSendTotalSize;
                    if (sendSize > MAX_PACKET) {
                        sendSize = MAX_PACKET;
                    }
                    System.arraycopy(mBuffer, mOffset + mSendTotalSize, tempBuff, 0, sendSize);
                    // A timeout of 0 makes each chunk wait with no time limit.
                    int sendResult = mConnection.bulkTransfer(mEndpoint, tempBuff, sendSize, 0);
                    if (sendResult < 0) {
                        LogCatUtil.debug(CLASS_NAME, "sendResult < 0", 2);
                        connectionLost();
                        mException = new PrinterException( -12, "Port closed.");
                        break;
                    }
                    // Adds the requested chunk size, not the count bulkTransfer returned.
                    mSendTotalSize += sendSize;
                }
            } catch (Exception e) {
                LogCatUtil.debug(CLASS_NAME, "run", 2, "Send data failed." + "\n" + e.getMessage());
                connectionLost();
                mException = new PrinterException( -12, "Port closed.");
            }

            // Set on error as well, so the polling send loop always ends.
            mComplete = true;

            LogCatUtil.debug(CLASS_NAME, "run", 1);
        }

        public boolean isComplete() {
            return mComplete;
        }

        public void cancel() {
            mCancel = true;
        }

        public PrinterException getException() {
            return mException;
        }

        public int getSendSize() {
            return mSendTotalSize;
        }
    }

    @Override
    public boolean isDisconnected(){
        // Becomes true only after a close started by close() has finished.
        return mDisconnected;
    }

    @Override
    public boolean isSendProcessComplete() {
        // Always true: send does not return until its worker has finished or timed out.
        return true;
    }
}
