/*
 * Adapts the platform barcode reader object to the BarCodeReader interface: the constructor builds
 * the reader from a Context, setEnabled and getStatus drive and read its laser state, and the
 * model name comes from a fixed platform enum value.
 */
package com.brivetor.device.paypointRefresh;

import android.content.Context;

import com.brivetor.device.enums.BeepType;
import com.brivetor.device.enums.EloPlatform;
import com.brivetor.device.enums.Status;
import com.brivetor.device.enums.TriggerMode;
import com.brivetor.device.exceptions.UnsupportedPeripheralMethodException;
import com.brivetor.device.peripherals.BarCodeReader;
import com.jalmetro.paypoint.register2.barcodereader.BarcodeReader;

public class BarCodeReaderImpl implements BarCodeReader {

    /**
     * Turns the laser on when the flag is true and off when it is false.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            barcodeReader.turnOnLaser();
        } else {
            barcodeReader.turnOffLaser();
        }
    }

    @Override
    public void setKbMode() {

    }

    @Override
    public void beep(BeepType beepType) {

    }

    @Override
    public void setBarcodeReadCallback(BarcodeReadCallback barcodeReadCallback) {

    }

    @Override
    public boolean isKbMode() {
        // This is a fixed answer: keyboard mode is reported whatever has been passed to setKbMode.
        return true;
    }

    @Override
    public void setTriggerMode(TriggerMode triggerMode) {

    }

    @Override
    public byte[] sendCommand(byte[] bytes) {
        return null;
    }

    @Override
    public Status getStatus() {
        // The state is asked of the reader on each call rather than remembered from setEnabled,
        // and only ENABLED or DISABLED can come back.
        if(barcodeReader.isBcrOn()) {
            return Status.ENABLED;
        }else{
            return Status.DISABLED;
        }
    }

    @Override
    public String getModelName() {
        return EloPlatform.PAYPOINT_REFRESH.toString();
    }

    @Override
    public String getFirmwareVersion() throws UnsupportedPeripheralMethodException {

        // Always throws, so callers must catch the checked exception rather than expect a version
        // string.
        throw new UnsupportedPeripheralMethodException("Firmware Version not available in platform",
                "getFirmwareVersion", "Bar Code Reader");
    }


    /**
     * Assigned once in the constructor and shared by every method that reaches the device.
     */
    BarcodeReader barcodeReader;

    public BarCodeReaderImpl(Context context){
        barcodeReader = new BarcodeReader(context);
    }
}
