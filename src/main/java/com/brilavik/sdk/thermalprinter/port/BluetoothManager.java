/*
 * Connects to a printer over an RFCOMM socket with the serial port profile UUID and moves bytes
 * through the socket's streams; it also lists Bluetooth printers from the paired devices and from
 * adapter discovery. The connect state inherited from ManagerBase is 2 while the socket connects,
 * 3 once it is open, and 0 after a failure or close. Sends hold mOutputSync and receives hold
 * mInputSync, and close takes the output lock, so it waits for a write in progress. A search
 * registers a broadcast receiver and collects unique addresses into mPrinterList; it ends in
 * finishDiscovery, which unregisters the receiver and calls the listener once.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilavik.sdk.thermalprinter.PrinterEvent;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth port manager: an RFCOMM socket to the printer (serial port profile), and a printer
 * search through the Bluetooth adapter's discovery.
 */
public class BluetoothManager extends ManagerBase {

    /** The class name. */
    private static final String CLASS_NAME = "BluetoothManager";
    /** The serial port profile. */
    public static final int SPP = 0;
    /** The serial port profile UUID. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /** The profile. */
    private final int mType;
    /** The socket. */
    private BluetoothSocket mSocket = null;
    /** The input stream. */
    private InputStream mInputStream = null;
    /** The output stream. */
    private OutputStream mOutputStream = null;
    /** The disconnected. */
    private boolean mDisconnected = false;
    /** The send process state. */
    private boolean mSendComplete = true;
    /** The context of the running search. */
    private Context mDiscoveryContext = null;
    /** The receiver of the running search. */
    private BroadcastReceiver mDiscoveryReceiver = null;

    /**
     * Instantiates a new bluetooth manager.
     *
     * @param type the profile (SPP)
     */
    public BluetoothManager(int type) {
        mType = type;
    }

    @Override
    public void connect(Object target) throws PrinterException {
        connect(target, false);
    }

    /**
     * Connect.
     *
     * @param target  the Bluetooth address (String)
     * @param onePort unused by this port: one socket carries print and status data
     * @throws PrinterException the printer exception
     */
    @Override
    public void connect(Object target, boolean onePort) throws PrinterException {
        LogCatUtil.debug(CLASS_NAME, "connect", 0);
        // The address is upper-cased first because checkBluetoothAddress accepts only upper-case
        // hex digits, so a lower-case address still passes. A target that is not a String, null
        // included, fails with -9999.
        if (!(target instanceof String) || !BluetoothAdapter.checkBluetoothAddress(((String) target).toUpperCase())) {
            throw new PrinterException(-9999, "Parameter is invalid.:address is not a Bluetooth address.");
        }
        // A connect is refused only while a socket exists and the state is not 0. A failed connect
        // leaves mSocket null, so a retry is allowed.
        if ((mSocket != null) && (getConnectState() != 0)) {
            throw new PrinterException(-11, "Port already open.");
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new PrinterException(-1, "Failed to get handle.");
        }
        // State 2 marks a connect in progress, and the failure path below puts it back to 0 before
        // throwing.
        setConnectState(2);
        BluetoothSocket socket = null;
        try {
            BluetoothDevice device = adapter.getRemoteDevice(((String) target).toUpperCase());
            // Discovery is cancelled first because an ongoing inquiry slows connecting.
            adapter.cancelDiscovery();
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            mInputStream = socket.getInputStream();
            mOutputStream = socket.getOutputStream();
            // mSocket is set only after both streams are obtained, so any failure leaves it null.
            mSocket = socket;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
            // Every failure, including a SecurityException for a missing permission, closes the
            // socket and clears the streams. The cause is only logged, and the caller always sees
            // -1.
            closeQuietly(socket);
            mInputStream = null;
            mOutputStream = null;
            setConnectState(0);
            throw new PrinterException(-1, "Failed to get handle.");
        }
        mDisconnected = false;
        mLastSendSize = 0;
        setConnectState(3);
        LogCatUtil.debug(CLASS_NAME, "connect", 1);
    }

    @Override
    public void close(boolean forceClose) throws PrinterException {
        // Closing a closed port is an error here; closeConnection is the variant that tolerates
        // it. forceClose is not read.
        if (getConnectState() == 0) {
            throw new PrinterException(-12, "Port closed.");
        }
        // mDisconnected stays true after this until the next successful connect.
        synchronized (mOutputSync) {
            closeQuietly(mSocket);
            mSocket = null;
            mInputStream = null;
            mOutputStream = null;
            setConnectState(0);
            mDisconnected = true;
        }
    }

    @Override
    public void closeConnection() throws PrinterException {
        if (getConnectState() != 0) {
            close(false);
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }
    }

    @Override
    public void send(int targetId, byte[] buffer, int timeout) throws PrinterException {
        if (buffer == null) {
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
        send(targetId, buffer, 0, buffer.length, timeout);
    }

    @Override
    public void send(int targetId, byte[] buffer, int offset, int size, int timeout) throws PrinterException {
        // The size is reset before validation, so a rejected or failed send reports 0. It becomes
        // size only after both write and flush succeed.
        mLastSendSize = 0;
        // For example, a 10-byte buffer with offset 8 and size 3 gives 11 > 10 and is rejected.
        // Size 0 passes and writes nothing.
        if (buffer == null || offset < 0 || size < 0 || offset + size > buffer.length) {
            throw new PrinterException(-9999, "Parameter is invalid.");
        }
        synchronized (mOutputSync) {
            if (mOutputStream == null) {
                throw new PrinterException(-12, "Port closed.");
            }
            // The flag is false only while the write runs; finally restores it even when the write
            // throws.
            mSendComplete = false;
            try {
                mOutputStream.write(buffer, offset, size);
                mOutputStream.flush();
                mLastSendSize = size;
            } catch (IOException e) {
                LogCatUtil.debug(CLASS_NAME, "send", 2, e.getMessage());
                throw new PrinterException(-13, "Failed to send data.");
            } finally {
                mSendComplete = true;
            }
        }
    }

    @Override
    public byte[] receive(int targetId, int timeout) throws PrinterException {
        if (timeout <= 0) {
            throw new PrinterException(-201, "Receive timeout.");
        }
        synchronized (mInputSync) {
            if (mInputStream == null) {
                throw new PrinterException(-12, "Port closed.");
            }
            InputStream input = mInputStream;
            long endTime = System.currentTimeMillis() + timeout;
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try {
                // Polls every 10 ms and appends whatever is available. It returns once a poll
                // finds nothing new after at least one byte came, so a reply split across polls is
                // joined. For example, 5 bytes followed by a quiet poll returns those 5, and no
                // bytes before the deadline throws -201.
                while (true) {
                    int available = input.available();
                    if (available > 0) {
                        byte[] chunk = new byte[available];
                        int read = input.read(chunk);
                        if (read > 0) {
                            received.write(chunk, 0, read);
                        }
                    } else if (received.size() > 0) {
                        return received.toByteArray();
                    }
                    if (System.currentTimeMillis() >= endTime) {
                        throw new PrinterException(-201, "Receive timeout.");
                    }
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                // A stream error is reported as a closed port, and an interrupt as a timeout.
                throw new PrinterException(-12, "Port closed.");
            } catch (InterruptedException e) {
                throw new PrinterException(-201, "Receive timeout.");
            }
        }
    }

    @Override
    public void deleteReceiveData(int targetId) throws PrinterException {
        synchronized (mInputSync) {
            if (mInputStream == null) {
                return;
            }
            InputStream input = mInputStream;
            try {
                // Discards only the bytes already buffered; bytes that arrive after the loop ends
                // stay for the next receive.
                while (input.available() > 0) {
                    input.skip(input.available());
                }
            } catch (IOException e) {
                throw new PrinterException(-12, "Port closed.");
            }
        }
    }

    @Override
    public void reset(int target) throws PrinterException {
        deleteReceiveData(target);
    }

    @Override
    public boolean isDisconnected() {
        return mDisconnected;
    }

    @Override
    public boolean isSendProcessComplete() {
        return mSendComplete;
    }

    /**
     * Searches the Bluetooth printers: the paired devices first, then those found by discovery.
     * The listener is told once discovery has finished (event 1) or was cancelled (event 2).
     */
    @Override
    public void startDiscoveryPrinter(PrinterListener listener, Context context) throws PrinterException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            throw new PrinterException(-1, "Failed to get handle.");
        }
        synchronized (mDiscoveryPrinterSync) {
            // A call made while a search runs returns without replacing the listener, so only the
            // first caller is told when the search ends.
            if (mIsDiscoveryPrinter) {
                return;
            }
            mIsDiscoveryPrinter = true;
            // Each search gets a new list. Paired devices go in before discovery starts, so they
            // are listed even if discovery never reports them.
            mPrinterList = new ArrayList<PrinterInfo>();
            mListener = listener;
            Set<BluetoothDevice> bonded = adapter.getBondedDevices();
            if (bonded != null) {
                for (BluetoothDevice device : bonded) {
                    addDevice(device);
                }
            }
            // The application context is used when there is one, so the registration does not hold
            // on to the caller's own context. The same context is kept for unregistering.
            mDiscoveryContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mDiscoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            // Found-device broadcasts come on another call path than this method,
                            // so adding takes the search lock to keep mPrinterList consistent.
                            synchronized (mDiscoveryPrinterSync) {
                                addDevice(device);
                            }
                        }
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                        finishDiscovery(1);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mDiscoveryContext.registerReceiver(mDiscoveryReceiver, filter);
            // If discovery cannot start, the search ends with event 1 at once, before this method
            // returns, and the list holds only the paired devices.
            if (!adapter.startDiscovery()) {
                finishDiscovery(1);
            }
        }
    }

    private void addDevice(BluetoothDevice device) {
        // Entries are matched by address: a paired printer that discovery also finds is listed
        // once. A device without a name gets an empty model name.
        String address = device.getAddress();
        for (PrinterInfo info : mPrinterList) {
            if (info.getBluetoothAddress().equals(address)) {
                return;
            }
        }
        String name = device.getName();
        mPrinterList.add(new PrinterInfo(name == null ? "" : name, address));
    }

    @Override
    public void cancelDiscoveryPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        // Has no effect on the listener if no search is running.
        finishDiscovery(2);
    }

    private void finishDiscovery(int eventType) {
        PrinterListener listener;
        synchronized (mDiscoveryPrinterSync) {
            // The flag makes ending happen once. Whichever comes first among the finished
            // broadcast, a failed start or a cancel reports the event, and later calls return
            // here.
            if (!mIsDiscoveryPrinter) {
                return;
            }
            mIsDiscoveryPrinter = false;
            if (mDiscoveryReceiver != null) {
                try {
                    mDiscoveryContext.unregisterReceiver(mDiscoveryReceiver);
                } catch (IllegalArgumentException e) {
                    // Not registered.
                }
                mDiscoveryReceiver = null;
                mDiscoveryContext = null;
            }
            listener = mListener;
            mListener = null;
        }
        // The listener is read and cleared under the lock, so it is called at most once per
        // search. The flag is already false, so the callback can start a new search.
        if (listener != null) {
            listener.finishEvent(new PrinterEvent(this, eventType));
        }
    }
}
