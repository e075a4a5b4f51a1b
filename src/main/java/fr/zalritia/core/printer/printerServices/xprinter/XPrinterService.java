/*
 * Keeps at most one open link per host string and pushes bytes to it. Each binder call except
 * isConnected queues a task on a single worker thread, so connects, writes and disconnects for all
 * hosts run one at a time in the order they were asked. Link.open picks Bluetooth SPP when the
 * host is a valid Bluetooth address and TCP on port 9100 otherwise. Outcomes reach the caller's
 * OnResult through post, which runs them on the main thread.
 */
package fr.zalritia.core.printer.printerServices.xprinter;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bound service that keeps one open link per XPrinter host: a Bluetooth SPP socket when the host
 * is a Bluetooth address, a raw TCP socket on port 9100 otherwise. Connecting and writing run on
 * one background thread, in the order they were asked; results come back on the main thread.
 */
public class XPrinterService extends Service {

    private static final int NETWORK_PORT = 9100;
    /**
     * Milliseconds allowed for the TCP connect.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public enum ErrorCode {
        CONNECT_FAILED,
        NOT_CONNECTED,
        WRITE_FAILED
    }

    public interface OnResult {
        void onSuccess();

        void onFailure(ErrorCode error);
    }

    private final XPrinterBinder binder = new XPrinterBinder();
    /**
     * Written by worker tasks and onDestroy and read by isConnected on the caller's thread, hence
     * the synchronized map.
     */
    private final Map<String, Link> links = Collections.synchronizedMap(new HashMap<>());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Iterating a synchronized map requires holding its lock, or a worker task could change it
        // mid-loop.
        synchronized (links) {
            for (Link link : links.values()) {
                link.close();
            }
            links.clear();
        }
        // shutdown accepts no new tasks but still runs those already queued.
        executor.shutdown();
        super.onDestroy();
    }

    public class XPrinterBinder extends Binder {

        /**
         * Opens the link to the host, closing any previous one to the same host first.
         */
        public void connect(final String host, final OnResult onResult) {
            executor.execute(() -> {
                // The old link is removed before the new one opens, so when opening fails the host
                // has no link and isConnected reports false.
                Link old = links.remove(host);
                if (old != null) {
                    old.close();
                }
                try {
                    links.put(host, Link.open(host));
                    post(onResult, null);
                } catch (IOException | RuntimeException e) {
                    post(onResult, ErrorCode.CONNECT_FAILED);
                }
            });
        }

        public void write(String host, byte[] data, OnResult onResult) {
            write(host, Collections.singletonList(data), onResult);
        }

        /**
         * Sends the blocks one after the other; a failed write closes the link.
         */
        public void write(final String host, final List<byte[]> data, final OnResult onResult) {
            executor.execute(() -> {
                // A host that was never connected, or whose last write failed, gets NOT_CONNECTED.
                Link link = links.get(host);
                if (link == null) {
                    post(onResult, ErrorCode.NOT_CONNECTED);
                    return;
                }
                try {
                    // All blocks are written in list order and flushed once at the end; an
                    // IOException drops the link, so later writes report NOT_CONNECTED until
                    // connect is called again.
                    for (byte[] block : data) {
                        link.out.write(block);
                    }
                    link.out.flush();
                    post(onResult, null);
                } catch (IOException e) {
                    links.remove(host);
                    link.close();
                    post(onResult, ErrorCode.WRITE_FAILED);
                }
            });
        }

        public void disconnect(final String host) {
            executor.execute(() -> {
                Link link = links.remove(host);
                if (link != null) {
                    link.close();
                }
            });
        }

        public boolean isConnected(String host) {
            // Reads the map at once, so a connect still waiting in the queue is not seen yet.
            return links.containsKey(host);
        }
    }

    private void post(final OnResult onResult, final ErrorCode error) {
        // A null callback means the caller wants no result; a null error means success.
        if (onResult == null) {
            return;
        }
        mainHandler.post(() -> {
            if (error == null) {
                onResult.onSuccess();
            } else {
                onResult.onFailure(error);
            }
        });
    }

    private static final class Link {
        /**
         * Held as Closeable so Bluetooth and TCP sockets close the same way.
         */
        private final java.io.Closeable socket;
        private final OutputStream out;

        private Link(java.io.Closeable socket, OutputStream out) {
            this.socket = socket;
            this.out = out;
        }

        static Link open(String host) throws IOException {
            // A host that is not a valid Bluetooth address is taken as a network name or IP
            // address.
            if (BluetoothAdapter.checkBluetoothAddress(host)) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    throw new IOException("Bluetooth unavailable");
                }
                BluetoothDevice device = adapter.getRemoteDevice(host);
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                try {
                    // Discovery is stopped before the RFCOMM connect, since a running discovery
                    // slows the connection.
                    adapter.cancelDiscovery();
                    socket.connect();
                    return new Link(socket, socket.getOutputStream());
                } catch (IOException | RuntimeException e) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                    throw e;
                }
            }
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, NETWORK_PORT), CONNECT_TIMEOUT);
            return new Link(socket, socket.getOutputStream());
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
