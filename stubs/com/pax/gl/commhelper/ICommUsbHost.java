// Stand-in for com.pax.gl.commhelper.ICommUsbHost of PAX's GL communication helper library (closed, not served by any registry).
package com.pax.gl.commhelper;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import com.pax.gl.commhelper.exception.CommException;

import java.util.ArrayList;
import java.util.List;

public interface ICommUsbHost {
    interface IUsbDeviceInfo {
        UsbDevice getDevice();

        List<UsbInterface> getDeviceInterfaces();

        boolean isPaxDevice();
    }

    ArrayList<IUsbDeviceInfo> getPeerDevice();

    void setUsbDevice(UsbDevice device, UsbInterface usbInterface, int interfaceIndex);

    void connect() throws CommException;

    void disconnect() throws CommException;

    void send(byte[] data) throws CommException;

    byte[] recvNonBlocking() throws CommException;

    void setRecvTimeout(int timeoutMs);
}
