/*
 * Manages one RFCOMM link that uses the serial port profile UUID. connect first closes any
 * previous link, then opens the socket on a named thread. That thread installs its socket and
 * stream only if it is still the current connectThread, so a stop or a newer connect made
 * meanwhile makes it close its socket and leave. Every state change goes through setState, which
 * posts it to the handler. write takes a snapshot of the stream and sends on a new thread, and a
 * failed write calls stop.
 */
package fr.zalritia.core.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;

/**
 * An RFCOMM (serial port profile) link to one Bluetooth device. Connecting runs on its own thread;
 * each state change is sent to the handler as a {@link #MESSAGE_STATE_CHANGE} message (arg1 the
 * state, obj the device name). Writes run on a worker thread and report to their callback.
 */
@SuppressLint("MissingPermission")
public class BluetoothService {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int MESSAGE_STATE_CHANGE = 1;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_FAILED = 3;

    protected final Context context;
    private final Handler handler;
    private final BluetoothAdapter adapter;

    /**
     * Volatile so that isConnected, isConnecting and write can read it without the lock; it only
     * changes inside setState, which holds the lock.
     */
    private volatile int state = STATE_NONE;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    private String deviceName;
    /**
     * The one connect thread allowed to install its socket; null when no attempt is pending.
     */
    private Thread connectThread;

    public BluetoothService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public synchronized int getState() {
        return state;
    }

    public boolean isConnected() {
        return state == STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    /**
     * Holding the lock keeps the posted state and deviceName consistent with each other; arg2 is
     * unused and set to -1.
     */
    private synchronized void setState(int newState) {
        state = newState;
        if (handler != null) {
            handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1, deviceName).sendToTarget();
        }
    }

    /**
     * Opens the link to the device, secure (authenticated) or not, closing any previous one.
     */
    public synchronized void connect(final BluetoothDevice device, final boolean secure) {
        // Stopping first ensures an old socket or a pending connect thread never outlives the new
        // attempt.
        stop();
        // A null device reports STATE_FAILED with the previous deviceName still attached, because
        // deviceName is only replaced below.
        if (device == null) {
            setState(STATE_FAILED);
            return;
        }
        deviceName = device.getName();
        setState(STATE_CONNECTING);
        connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket newSocket = null;
                try {
                    // Discovery is cancelled first, because an ongoing discovery scan slows down a
                    // connection.
                    if (adapter != null) adapter.cancelDiscovery();
                    newSocket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
                            : device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    // connect blocks until the link is made or fails. The service lock is not held
                    // here, so stop or a new connect can run meanwhile.
                    newSocket.connect();
                    synchronized (BluetoothService.this) {
                        // If stop or another connect replaced connectThread while connect was
                        // blocked, this socket is stale: it is closed and dropped without any
                        // state change.
                        if (connectThread != Thread.currentThread()) {
                            newSocket.close();
                            return;
                        }
                        socket = newSocket;
                        outputStream = newSocket.getOutputStream();
                        connectThread = null;
                        setState(STATE_CONNECTED);
                    }
                } catch (IOException | SecurityException e) {
                    if (newSocket != null) {
                        try {
                            newSocket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    synchronized (BluetoothService.this) {
                        // Only the current attempt reports a failure; a superseded attempt fails
                        // silently.
                        if (connectThread == Thread.currentThread()) {
                            connectThread = null;
                            setState(STATE_FAILED);
                        }
                    }
                }
            }
        }, "BluetoothService-connect");
        connectThread.start();
    }

    /**
     * Sends the bytes to the device. Without a connection the callback fails at once; a broken
     * link fails it and the state becomes {@link #STATE_NONE}.
     */
    public void write(final byte[] data, final LMBPrintingCallback callback) {
        final OutputStream out;
        synchronized (this) {
            out = outputStream;
        }
        // state is read outside the lock, so the link can drop between this check and the write;
        // the IOException path below handles that case.
        if (state != STATE_CONNECTED || out == null) {
            if (callback != null) callback.onFailed("Bluetooth device not connected");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Locking on the stream keeps two concurrent writes from interleaving their
                    // bytes.
                    synchronized (out) {
                        out.write(data != null ? data : new byte[0]);
                        out.flush();
                    }
                    if (callback != null) callback.onDone();
                } catch (IOException e) {
                    // stop closes the socket and posts STATE_NONE before the callback hears of the
                    // failure.
                    stop();
                    if (callback != null) callback.onFailed(e.getMessage());
                }
            }
        }, "BluetoothService-write").start();
    }

    /**
     * Closes the link; the state becomes {@link #STATE_NONE} when a link was open or opening.
     */
    public synchronized void stop() {
        // STATE_FAILED and STATE_NONE already mean there is no link, so no extra STATE_NONE
        // message is posted for them.
        boolean wasActive = state == STATE_CONNECTED || state == STATE_CONNECTING;
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
        outputStream = null;
        if (wasActive) setState(STATE_NONE);
    }
}
