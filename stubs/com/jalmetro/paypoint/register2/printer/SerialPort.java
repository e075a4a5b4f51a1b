// Stand-in for com.jalmetro.paypoint.register2.printer.SerialPort of the renamed Elo PayPoint peripheral SDK (closed, not served by any registry).
// No serial device is opened: the port is a receipt printer that keeps every byte written to it (getWritten, per
// device path) and answers each real-time status request (DLE EOT n) with one status byte saying the printer is
// online with paper.
package com.jalmetro.paypoint.register2.printer;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialPort {
    private static final byte DLE = 0x10;
    private static final byte EOT = 0x04;
    private static final int STATUS_OK = 0x12;

    private static final Map<String, ByteArrayOutputStream> written = new HashMap<>();

    private final String path;
    private final LinkedBlockingQueue<Integer> replies = new LinkedBlockingQueue<>();
    private int previous = -1;
    private int beforePrevious = -1;
    private boolean closed;

    private final OutputStream outputStream = new OutputStream() {
        @Override
        public void write(int b) throws IOException {
            if (closed) {
                throw new IOException("port closed");
            }
            receive((byte) b);
        }
    };

    private final InputStream inputStream = new InputStream() {
        @Override
        public int read() throws IOException {
            if (closed) {
                return -1;
            }
            try {
                Integer b = replies.poll(1, java.util.concurrent.TimeUnit.SECONDS);
                return b == null ? -1 : b;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
        }

        @Override
        public int available() {
            return replies.size();
        }
    };

    public SerialPort(Context context, File device, int baudRate, int flags) throws IOException {
        if (device == null) {
            throw new IOException("no device");
        }
        path = device.getPath();
    }

    /** Every byte written so far to the port at that path. */
    public static synchronized byte[] getWritten(String path) {
        ByteArrayOutputStream out = written.get(path);
        return out == null ? new byte[0] : out.toByteArray();
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void writePrinter(byte[] data, int length) {
        if (closed) {
            return;
        }
        for (int i = 0; i < length; i++) {
            receive(data[i]);
        }
    }

    public void close() {
        closed = true;
    }

    private synchronized void receive(byte b) {
        synchronized (SerialPort.class) {
            ByteArrayOutputStream out = written.get(path);
            if (out == null) {
                out = new ByteArrayOutputStream();
                written.put(path, out);
            }
            out.write(b);
        }
        if (beforePrevious == DLE && previous == EOT) {
            replies.offer(STATUS_OK);
        }
        beforePrevious = previous;
        previous = b;
    }
}
