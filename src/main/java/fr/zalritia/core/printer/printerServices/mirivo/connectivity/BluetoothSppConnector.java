/*
 * Opens a classic Bluetooth RFCOMM socket to the device's serial port service and hands out its
 * streams. connect stops discovery, connects a fresh socket and keeps it only on success, while
 * close and the stream getters work on that single socket under the object's lock.
 */
package fr.zalritia.core.printer.printerServices.mirivo.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Link over a classic Bluetooth serial port (RFCOMM, SPP profile).
 */
public class BluetoothSppConnector extends AbstractConnector {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public BluetoothSppConnector(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        super(context);
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public synchronized void connect() throws IOException {
        if (isConnected()) {
            return;
        }
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        // The new socket goes into the field only after it connects, so a failed attempt leaves
        // the connector closed, and that socket is closed before the error is rethrown.
        BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
        try {
            newSocket.connect();
        } catch (IOException e) {
            newSocket.close();
            throw e;
        }
        socket = newSocket;
    }

    @Override
    public synchronized void close() throws IOException {
        if (socket != null) {
            BluetoothSocket old = socket;
            // The field is cleared first, so the connector counts as closed even when closing the
            // socket throws.
            socket = null;
            old.close();
        }
    }

    @Override
    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    @Override
    public synchronized InputStream getInputStream() throws IOException {
        if (socket == null) throw new IOException("Not connected");
        return socket.getInputStream();
    }

    @Override
    public synchronized OutputStream getOutputStream() throws IOException {
        if (socket == null) throw new IOException("Not connected");
        return socket.getOutputStream();
    }
}
