// Stand-in for com.hoho.android.usbserial.driver.UsbSerialDriver of usb-serial-for-android (MIT, published on JitPack only, not on any reachable registry).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
