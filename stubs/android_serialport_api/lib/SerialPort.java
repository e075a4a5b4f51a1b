// Stand-in for android_serialport_api.lib.SerialPort of android-serialport-api (a JNI library, not served by any registry).
// It opens the device file for reading and writing; the line settings (baud rate, flags) that the native part
// would set through termios are kept but not applied.
package android_serialport_api.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
    private final FileInputStream inputStream;
    private final FileOutputStream outputStream;
    private final int baudRate;
    private final int flags;

    public SerialPort(File device, int baudRate, int flags) throws SecurityException, IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("no read/write access to " + device);
        }
        this.baudRate = baudRate;
        this.flags = flags;
        inputStream = new FileInputStream(device);
        try {
            outputStream = new FileOutputStream(device);
        } catch (IOException e) {
            inputStream.close();
            throw e;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException ignored) {
        }
        try {
            outputStream.close();
        } catch (IOException ignored) {
        }
    }
}
