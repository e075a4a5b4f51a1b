// Stand-in for com.hoho.android.usbserial.driver.ProbeTable of usb-serial-for-android (MIT, published on JitPack only, not on any reachable registry).
package com.hoho.android.usbserial.driver;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<String, Class<? extends UsbSerialDriver>> products = new HashMap<>();

    private static String key(int vendorId, int productId) {
        return vendorId + ":" + productId;
    }

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        products.put(key(vendorId, productId), driverClass);
        return this;
    }

    public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return products.get(key(vendorId, productId));
    }
}
