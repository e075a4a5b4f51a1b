// Stand-in for com.hoho.android.usbserial.driver.UsbSerialPort of usb-serial-for-android (MIT, published on JitPack only, not on any reachable registry).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {
    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void close() throws IOException;

    int read(byte[] dest, int timeoutMillis) throws IOException;

    int write(byte[] src, int timeoutMillis) throws IOException;

    boolean purgeHwBuffers(boolean flushRX, boolean flushTX) throws IOException;
}
