/*
 * Declares the calls made on a platform's barcode reader; DeviceManager.getBarCodeReader picks the
 * implementation by platform and returns null where there is none.
 */
package com.brivetor.device.peripherals;

import com.brivetor.device.enums.BeepType;
import com.brivetor.device.enums.Status;
import com.brivetor.device.enums.TriggerMode;
import com.brivetor.device.exceptions.UnsupportedPeripheralMethodException;

/**
 * Barcode reader of an Elo platform.
 */
public interface BarCodeReader {

    /**
     * Receives each barcode read.
     */
    interface BarcodeReadCallback {
        void onBarcodeRead(byte[] barcodeBytes);
    }

    void setEnabled(boolean enabled);

    void setKbMode();

    boolean isKbMode();

    void beep(BeepType beepType);

    void setBarcodeReadCallback(BarcodeReadCallback callback);

    void setTriggerMode(TriggerMode triggerMode);

    byte[] sendCommand(byte[] commandBytes);

    Status getStatus();

    String getModelName();

    /**
     * The only call here declared to throw UnsupportedPeripheralMethodException, so a reader may
     * refuse to report its firmware version.
     */
    String getFirmwareVersion() throws UnsupportedPeripheralMethodException;
}
