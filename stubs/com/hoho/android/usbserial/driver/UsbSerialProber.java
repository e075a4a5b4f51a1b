// Stand-in for com.hoho.android.usbserial.driver.UsbSerialProber of usb-serial-for-android (MIT, published on JitPack only, not on any reachable registry).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        this.probeTable = probeTable;
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            UsbSerialDriver driver = probeDevice(device);
            if (driver != null) {
                drivers.add(driver);
            }
        }
        return drivers;
    }

    public UsbSerialDriver probeDevice(UsbDevice device) {
        Class<? extends UsbSerialDriver> driverClass = probeTable.findDriver(device.getVendorId(), device.getProductId());
        if (driverClass == null) {
            return null;
        }
        try {
            Constructor<? extends UsbSerialDriver> constructor = driverClass.getConstructor(UsbDevice.class);
            return constructor.newInstance(device);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
