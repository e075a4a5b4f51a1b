package com.brivetor.device.inventory;

import com.brivetor.device.enums.BcrEnableControl;
import com.brivetor.device.enums.EloPlatform;

/**
* Contains capabilities of all current barcode readers.
**/
enum BcrDevice {
    /**
     * Matched by vendor id alone; the product id is not checked.
     */
    NUMA(0x0483, BcrSupported.NUMA) {
        @Override
        BcrEnableControl enableControl(EloPlatform eloPlatform) {
            // Only PayPoint 1 and its refresh can toggle the Numa reader; every other platform,
            // including unknown ones, gets NONE.
            switch (eloPlatform) {
                // PayPoint 1 supports enabling/disabling of the Numa internal BCR
                case PAYPOINT_1:
                case PAYPOINT_REFRESH:
                    return BcrEnableControl.TOGGLE;
                default:
                    return BcrEnableControl.NONE;
            }
        }

        @Override
        boolean supports2d() {
            return false;
        }

        @Override
        boolean supportsKeyboardMode() {
            return true;
        }

        @Override
        boolean supportsVComMode() {
            return false;
        }

        @Override
        boolean canSetKeyboardMode() {
            return false;
        }

        @Override
        boolean canSetVComMode() {
            return false;
        }
    },
    /**
     * Full control on every platform, so the platform argument is ignored here.
     */
    HONEYWELL(0x0C2E, BcrSupported.HONEYWELL_N3680) {
        @Override
        BcrEnableControl enableControl(EloPlatform eloPlatform) {
            return BcrEnableControl.FULL;
        }

        @Override
        boolean supports2d() {
            return true;
        }

        @Override
        boolean supportsKeyboardMode() {
            return true;
        }

        @Override
        boolean supportsVComMode() {
            return true;
        }

        @Override
        boolean canSetKeyboardMode() {
            return true;
        }

        // Reports VCom support yet cannot switch into VCom mode.
        @Override
        boolean canSetVComMode() {
            return false;
        }
    };

    private int vendorId;
    private int deviceId;
    /**
     * The public type reported to callers, kept apart from the internal enum constant.
     */
    private   BcrSupported deviceType;

    /**
     * A deviceId of -1 means any product id; findDevice never reads it.
     */
    BcrDevice(int vendorId, BcrSupported deviceType) {
        this(vendorId, -1, deviceType);
    }

    BcrDevice(int vendorId, int deviceId, BcrSupported deviceType) {
        this.vendorId = vendorId;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    /**
     * Returns the first constant with a matching vendor id, or null when none matches. Vendor ids
     * must stay unique, or later constants are never found.
     */
    static BcrDevice findDevice(int vendorId) {
        for (BcrDevice bcr : values()) {
            if (bcr.vendorId == vendorId)
                return bcr;
        }
        return null;
    }

    BcrSupported getDeviceType() {
        return deviceType;
    }

    /**
     * Indicates the level of enable/disable control available for the Bar Code Reader on the given platform.
     **/
    abstract BcrEnableControl enableControl(EloPlatform eloPlatform);

    /**
     * Indicates whether this barcode reader supports 2D or if it only supports 1D barcodes.
     *
     * @return <code>true</code> if 2D is supported otherwise this is a 1D only barcode reader.
     **/
    abstract boolean supports2d();

    /**
     * Indicates whether this barcode reader supports keyboard mode.
     *
     * @return <code>true</code> if keyboard mode is supported otherwise keyboard mode is not supported.
     **/
    abstract boolean supportsKeyboardMode();

    /**
     * Indicates whether this barcode reader supports VCom mode.
     *
     * @return <code>true</code> if VCom mode is supported otherwise VCom mode is not supported.
     **/
    abstract boolean supportsVComMode();

    /**
     * Indicates whether this barcode reader supports a change to keyboard mode.
     *
     * @return <code>true</code> if the keyboard mode can be changed for this barcode reader.
     **/
    abstract boolean canSetKeyboardMode();

    /**
     * Indicates whether this barcode reader supports a change to VCom mode.
     *
     * @return <code>true</code> if the VCom mode can be changed for this barcode reader.
     **/
    abstract boolean canSetVComMode();
}
