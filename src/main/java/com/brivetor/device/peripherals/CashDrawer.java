package com.brivetor.device.peripherals;

/**
 * Cash drawer of an Elo platform.
 */
public interface CashDrawer {

    void open();

    boolean isOpen();
}
