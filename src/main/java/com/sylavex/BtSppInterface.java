/*
 * Provides the PhysicalInterface byte channel over a Bluetooth RFCOMM socket. open first closes
 * any previous link, resolves the address to a device, connects, and starts a reader thread; that
 * thread appends each chunk it reads to a shared buffer under lock, and receive, hasData and
 * discard take from or reset that buffer under the same lock. close stops the loop, closes the
 * socket and drops buffered bytes, so data not yet received is lost.
 */
package com.sylavex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Transport over a Bluetooth serial port (SPP/RFCOMM) link. The address is either
 * "btspp://AABBCCDDEEFF[:channel][;options]" (the device's address) or "BT://name" (a bonded card
 * reader found by name). Received bytes are buffered by a reader thread.
 */
public final class BtSppInterface implements PhysicalInterface {

    /**
     * Set from the login request: no connection message is shown to the user when true.
     */
    public static boolean silentMode = false;
    /**
     * Set by the client: the Bluetooth serial port link is in use.
     */
    public static boolean sppUsed = false;

    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String logPrefix = "[BT SPP] ";

    /**
     * Guards dataBuffer, byteCount and readPos, which the reader thread fills while callers drain
     * them.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private byte[] dataBuffer = new byte[4096];
    /**
     * Unread bytes in dataBuffer are the range from readPos up to byteCount; both return to 0 once
     * everything is read, and nothing is compacted before that.
     */
    private int byteCount = 0;
    private int readPos = 0;

    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Thread readerThread;
    private volatile boolean running = false;

    @Override
    public int open(String address) {
        close();
        BluetoothDevice device = findDevice(address);
        if (device == null) {
            SylavexLogger.sylavexLogger.severe(logPrefix + "open() no device for " + address);
            return -1;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                // Discovery is cancelled before connecting because an ongoing scan slows down the
                // RFCOMM connection.
                adapter.cancelDiscovery();
            }
            socket = device.createInsecureRfcommSocketToServiceRecord(SERIAL_UUID);
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.severe(logPrefix + "open() " + e);
            // Any failure while connecting or taking the streams closes the half-open socket and
            // returns -1; success returns 1.
            close();
            return -1;
        }
        running = true;
        readerThread = new Thread(this::readLoop, "BtSppInterface");
        readerThread.start();
        return 1;
    }

    /**
     * @return the device named by the address, null when it cannot be found
     */
    private static BluetoothDevice findDevice(String address) {
        if (address == null) {
            return null;
        }
        if (address.startsWith("btspp://")) {
            String hex = address.substring("btspp://".length());
            int end = hex.indexOf(':');
            if (end < 0) {
                end = hex.indexOf(';');
            }
            if (end >= 0) {
                hex = hex.substring(0, end);
            }
            // Exactly twelve hex digits are required; checkBluetoothAddress then rejects non-hex
            // characters.
            if (hex.length() != 12) {
                return null;
            }
            StringBuilder mac = new StringBuilder();
            for (int i = 0; i < 12; i += 2) {
                if (i > 0) {
                    mac.append(':');
                }
                mac.append(hex.substring(i, i + 2).toUpperCase());
            }
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac.toString())) {
                return null;
            }
            return adapter.getRemoteDevice(mac.toString());
        }
        // Any other form is a name: the text after "://", or the whole address when there is none.
        String name = address;
        int separator = address.indexOf("://");
        if (separator >= 0) {
            name = address.substring(separator + 3);
        }
        return BluetoothCardReaderFinder.findCardReader(SylavexLogger.sylavexLogger, name);
    }

    private void readLoop() {
        byte[] chunk = new byte[1024];
        while (running) {
            int read;
            try {
                read = inputStream.read(chunk);
            } catch (IOException e) {
                // A read broken by close() sees running false and ends without logging an error.
                if (running) {
                    SylavexLogger.sylavexLogger.severe(logPrefix + "read " + e);
                }
                break;
            }
            // A negative count means the remote end closed the stream, which ends the loop.
            if (read < 0) {
                break;
            }
            if (read == 0) {
                continue;
            }
            if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
                SylavexLogger.sylavexLogger.fine(ByteUtils.formatTrace(0, chunk, 0, read));
            }
            lock.lock();
            try {
                if (byteCount + read > dataBuffer.length) {
                    // Grows to double the size or to exactly what is needed, whichever is larger:
                    // with 4096 bytes, byteCount 4000 and a 1024-byte chunk the new size is
                    // max(8192, 5024) = 8192.
                    byte[] bigger = new byte[Math.max(dataBuffer.length * 2, byteCount + read)];
                    System.arraycopy(dataBuffer, 0, bigger, 0, byteCount);
                    dataBuffer = bigger;
                }
                System.arraycopy(chunk, 0, dataBuffer, byteCount, read);
                byteCount += read;
            } finally {
                lock.unlock();
            }
        }
        running = false;
    }

    @Override
    public int close() {
        // running is cleared before the socket closes so the reader thread treats its failed read
        // as a normal stop.
        running = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            SylavexLogger.sylavexLogger.warning(logPrefix + "close() " + e);
        }
        socket = null;
        inputStream = null;
        outputStream = null;
        readerThread = null;
        discard();
        return 0;
    }

    @Override
    public int send(byte[] buffer, int length) {
        if (outputStream == null) {
            return -1;
        }
        try {
            outputStream.write(buffer, 0, length);
            outputStream.flush();
            if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
                SylavexLogger.sylavexLogger.fine(ByteUtils.formatTrace(1, buffer, 0, length));
            }
            return length;
        } catch (IOException e) {
            SylavexLogger.sylavexLogger.severe(logPrefix + "send() " + e);
            return -1;
        }
    }

    /**
     * Copies at most count buffered bytes into buffer at offset, waiting up to timeout ms for some.
     *
     * @return the number of bytes copied, 0 when none arrived in time
     */
    @Override
    public int receive(byte[] buffer, int offset, int count, int timeout) {
        long start = System.currentTimeMillis();
        do {
            lock.lock();
            try {
                int available = byteCount - readPos;
                if (available > 0) {
                    // Copies no more than requested; with readPos 4, byteCount 10 and count 4,
                    // four bytes are copied and readPos becomes 8, and the next call copies the
                    // last 2 and resets both to 0.
                    int length = Math.min(count, available);
                    System.arraycopy(dataBuffer, readPos, buffer, offset, length);
                    readPos += length;
                    if (readPos == byteCount) {
                        readPos = 0;
                        byteCount = 0;
                    }
                    return length;
                }
            } finally {
                lock.unlock();
            }
            // The lock is released before this pause, so the reader thread can add data between
            // polls, which come about every millisecond until ByteUtils.isElapsed reports the
            // timeout.
            if (timeout > 0) {
                ByteUtils.sleep(1);
            }
        } while (!ByteUtils.isElapsed(start, timeout));
        return 0;
    }

    @Override
    public boolean hasData(int time) {
        lock.lock();
        try {
            return byteCount - readPos > 0;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int discard() {
        lock.lock();
        try {
            byteCount = 0;
            readPos = 0;
        } finally {
            lock.unlock();
        }
        return 0;
    }
}
