/*
 * Opens a /dev serial device as a pair of plain file streams. getCommPort only builds the path,
 * and openPort must succeed before the stream wrappers work. The wrappers read the current input
 * and output fields on every call and throw SerialPortIOException while those fields are null. The
 * baud rate, data bits, stop bits and parity setters store values that the getters report back,
 * and each setter returns true.
 */
package fr.zalritia.core.comms.serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port of the device, reached through its device file (/dev/ttyS0, /dev/ttyUSB0...).
 * The line settings are kept as asked; the device file carries the bytes as the port driver is
 * set. The streams throw {@link SerialPortIOException} when the port is not open.
 */
public class SerialPort {

    /**
     * Parity and stop-bit codes as stored by setParity and setNumStopBits; the setters accept any
     * other value too.
     */
    public static final int NO_PARITY = 0;
    public static final int ODD_PARITY = 1;
    public static final int EVEN_PARITY = 2;
    public static final int ONE_STOP_BIT = 1;
    public static final int TWO_STOP_BITS = 2;

    private static final String DEVICE_DIR = "/dev/";

    /** The port could not be read or written. */
    public static class SerialPortIOException extends IOException {
        public SerialPortIOException(String message) {
            super(message);
        }

        public SerialPortIOException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** No data came within the port timeout. */
    public static class SerialPortTimeoutException extends IOException {
        public SerialPortTimeoutException(String message) {
            super(message);
        }
    }

    /**
     * Both streams use this device file; reopening after closePort creates new streams on the same
     * file.
     */
    private final File device;
    private FileInputStream input;
    private FileOutputStream output;
    /**
     * Until a setter changes them, the settings are 9600 baud, 8 data bits, one stop bit and no
     * parity.
     */
    private int baudRate = 9600;
    private int numDataBits = 8;
    private int numStopBits = ONE_STOP_BIT;
    private int parity = NO_PARITY;

    private SerialPort(File device) {
        this.device = device;
    }

    /**
     * The port of the given name ("ttyS1" or "/dev/ttyS1"); it is not opened.
     */
    public static SerialPort getCommPort(String portDescriptor) {
        // Example: "ttyUSB0" becomes /dev/ttyUSB0, "/dev/ttyS1" is kept as it is, and "dev/ttyS1"
        // becomes /dev/dev/ttyS1; a null descriptor throws NullPointerException.
        String path = portDescriptor.startsWith("/") ? portDescriptor : DEVICE_DIR + portDescriptor;
        return new SerialPort(new File(path));
    }

    public String getSystemPortName() {
        return device.getName();
    }

    /**
     * Opens the device file for reading and writing; false when it is missing or not accessible.
     */
    public synchronized boolean openPort() {
        // An open port returns true without reopening, so repeated calls keep the same streams.
        if (isOpen()) return true;
        try {
            input = new FileInputStream(device);
            output = new FileOutputStream(device);
            return true;
        } catch (IOException | SecurityException e) {
            // If the output stream fails after the input stream opened, closePort releases the
            // input, so the port is never left half open.
            closePort();
            return false;
        }
    }

    public synchronized boolean closePort() {
        // Both streams are closed and both fields cleared even when one close throws; the result
        // is false if either close failed.
        boolean closed = true;
        try {
            if (input != null) input.close();
        } catch (IOException e) {
            closed = false;
        }
        try {
            if (output != null) output.close();
        } catch (IOException e) {
            closed = false;
        }
        input = null;
        output = null;
        return closed;
    }

    /**
     * The port counts as open only when both streams exist; after a failed openPort both are null.
     */
    public synchronized boolean isOpen() {
        return input != null && output != null;
    }

    public boolean setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        return true;
    }

    public boolean setNumDataBits(int numDataBits) {
        this.numDataBits = numDataBits;
        return true;
    }

    public boolean setNumStopBits(int numStopBits) {
        this.numStopBits = numStopBits;
        return true;
    }

    public boolean setParity(int parity) {
        this.parity = parity;
        return true;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getNumDataBits() {
        return numDataBits;
    }

    public int getNumStopBits() {
        return numStopBits;
    }

    public int getParity() {
        return parity;
    }

    /**
     * Each call returns a new wrapper that holds no stream of its own. A wrapper taken before
     * openPort starts working once the port opens, and fails again after closePort.
     */
    public SerialPortInputStream getInputStream() {
        return new SerialPortInputStream();
    }

    public SerialPortOutputStream getOutputStream() {
        return new SerialPortOutputStream();
    }

    /**
     * Reads the port; every failure comes as a {@link SerialPortIOException}.
     */
    public class SerialPortInputStream extends InputStream {
        @Override
        public int read() throws SerialPortIOException {
            try {
                // The SerialPortIOException from stream() is passed on unchanged, so only real I/O
                // errors get wrapped.
                return stream().read();
            } catch (SerialPortIOException e) {
                throw e;
            } catch (IOException e) {
                throw new SerialPortIOException("Port " + device + " read failed", e);
            }
        }

        @Override
        public int read(byte[] buffer) throws SerialPortIOException {
            // A null buffer throws NullPointerException before the port is checked.
            return read(buffer, 0, buffer.length);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws SerialPortIOException {
            try {
                return stream().read(buffer, offset, length);
            } catch (SerialPortIOException e) {
                throw e;
            } catch (IOException e) {
                throw new SerialPortIOException("Port " + device + " read failed", e);
            }
        }

        /**
         * The field is copied once, so the null check and the returned stream are the same object
         * even if closePort clears the field meanwhile.
         */
        private InputStream stream() throws SerialPortIOException {
            InputStream in = input;
            if (in == null) throw new SerialPortIOException("Port " + device + " not open");
            return in;
        }
    }

    /**
     * Writes to the port, flushing each block; every failure comes as a
     * {@link SerialPortIOException}.
     */
    public class SerialPortOutputStream extends OutputStream {
        @Override
        public void write(int b) throws SerialPortIOException {
            // A single byte goes through the block write, so it gets the same open check, flush
            // and error wrapping.
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] buffer) throws SerialPortIOException {
            write(buffer, 0, buffer.length);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws SerialPortIOException {
            // The field is read once into a local, as in stream(), so a concurrent closePort
            // cannot null it between the check and the write.
            OutputStream out = output;
            if (out == null) throw new SerialPortIOException("Port " + device + " not open");
            try {
                out.write(buffer, offset, length);
                out.flush();
            } catch (IOException e) {
                throw new SerialPortIOException("Port " + device + " write failed", e);
            }
        }
    }
}
