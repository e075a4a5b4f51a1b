package com.brivetor.device.inventory;

import com.brivetor.device.enums.ConnectionType;

/**
* Contains capabilities of all current printers: Epson, Rongta, and Star printers.
**/
enum PrinterDevice {
    /**
     * A vendor id of -1 makes the internal Rongta unreachable from USB lookup; only the platform
     * sets it.
     */
    RONGTA(-1, PrinterSupported.RONGTA) {
        @Override
        ConnectionType connectionType() {
            return ConnectionType.SERIAL;
        }

        @Override
        int numCashDrawersSupported() {
            return 0;
        }

        @Override
        boolean isChineseModeSupported() {
            return true;
        }
    },
    /**
     * Vendor ids are decimal here, unlike the hex used in the other tables.
     */
    STAR(1305, PrinterSupported.STAR) {
        @Override
        ConnectionType connectionType() {
            return ConnectionType.USB;
        }

        @Override
        int numCashDrawersSupported() {
            return 2;
        }

        @Override
        boolean isChineseModeSupported() {
            return false;
        }
    },
    EPSON(1208, PrinterSupported.EPSON) {
        @Override
        ConnectionType connectionType() {
            return ConnectionType.USB;
        }

        @Override
        int numCashDrawersSupported() {
            return 2;
        }

        @Override
        boolean isChineseModeSupported() {
            return false;
        }
    };

    private int vendorId;
    private int deviceId;
    private PrinterSupported deviceType;

    PrinterDevice(int vendorId, PrinterSupported deviceType) {
        this(vendorId, -1, deviceType);
    }

    PrinterDevice(int vendorId, int deviceId, PrinterSupported deviceType) {
        this.vendorId = vendorId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /**
     * Returns the first constant with a matching vendor id, or null.
     */
    static PrinterDevice findDevice(int vendorId) {
        for (PrinterDevice printer : values()) {
            if (printer.vendorId == vendorId)
                return printer;
        }
        return null;
    }

    PrinterSupported getDeviceType() {
        return deviceType;
    }

    abstract ConnectionType connectionType();

    /**
     * Drawer ports this printer drives; 0 adds no drawers.
     */
    abstract int numCashDrawersSupported();

    /**
     * Indicates whether this printer supports Chinese mode.
     *
     * @return <code>true</code> if Chinese mode is supported otherwise Chinese mode is not supported.
     */
    abstract boolean isChineseModeSupported();

    /**
     * Indicates whether this printer supports paper out state.
     *
     * @return <code>true</code> if paper out state is supported otherwise this state is not supported.
     */
    boolean isPaperOutSupported() {
        // Shared default; no constant overrides it.
        return true;
    }
}
