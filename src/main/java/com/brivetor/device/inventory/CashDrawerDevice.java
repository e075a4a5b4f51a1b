package com.brivetor.device.inventory;

/**
* Contains capabilities of all current cash drawers.
**/
enum CashDrawerDevice {
    // Support for up to 2 cash drawers is available for the Star and Epson printers too.
    GENERIC_VIA_PRINTER(CashDrawerSupported.GENERIC) {
    },
    /**
     * Set for platforms whose drawer is wired directly, with no printer.
     */
    GENERIC_VIA_GPIO(CashDrawerSupported.GENERIC) {
    };

    private CashDrawerSupported deviceType;

    CashDrawerDevice(CashDrawerSupported deviceType) {
        this.deviceType = deviceType;
    }

    CashDrawerSupported getDeviceType() {
        return deviceType;
    }
}
