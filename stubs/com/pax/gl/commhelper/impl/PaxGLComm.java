// Stand-in for com.pax.gl.commhelper.impl.PaxGLComm of PAX's GL communication helper library (closed, not served by any registry).
// Its USB host does the plain work over Android's USB host API: it lists the attached devices, opens the chosen one,
// claims its interface and moves bytes over that interface's bulk endpoints.
package com.pax.gl.commhelper.impl;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.pax.gl.commhelper.ICommUsbHost;
import com.pax.gl.commhelper.exception.CommException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PaxGLComm {
    private final Context context;

    private PaxGLComm(Context context) {
        this.context = context;
    }

    public static PaxGLComm getInstance(Context context) {
        return new PaxGLComm(context);
    }

    public ICommUsbHost createUsbHost() {
        return new UsbHost((UsbManager) context.getSystemService(Context.USB_SERVICE));
    }

    private static class DeviceInfo implements ICommUsbHost.IUsbDeviceInfo {
        private final UsbDevice device;

        DeviceInfo(UsbDevice device) {
            this.device = device;
        }

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public List<UsbInterface> getDeviceInterfaces() {
            List<UsbInterface> interfaces = new ArrayList<>();
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                interfaces.add(device.getInterface(i));
            }
            return interfaces;
        }

        @Override
        public boolean isPaxDevice() {
            String manufacturer = device.getManufacturerName();
            return manufacturer != null && manufacturer.toUpperCase().contains("PAX");
        }
    }

    private static class UsbHost implements ICommUsbHost {
        private static final int BUFFER_SIZE = 16384;

        private final UsbManager usbManager;
        private UsbDevice device;
        private UsbInterface usbInterface;
        private UsbDeviceConnection connection;
        private UsbEndpoint in;
        private UsbEndpoint out;
        private int recvTimeout = 0;

        UsbHost(UsbManager usbManager) {
            this.usbManager = usbManager;
        }

        @Override
        public ArrayList<IUsbDeviceInfo> getPeerDevice() {
            ArrayList<IUsbDeviceInfo> devices = new ArrayList<>();
            if (usbManager != null) {
                for (UsbDevice d : usbManager.getDeviceList().values()) {
                    devices.add(new DeviceInfo(d));
                }
            }
            return devices;
        }

        @Override
        public void setUsbDevice(UsbDevice device, UsbInterface usbInterface, int interfaceIndex) {
            this.device = device;
            if (usbInterface != null) {
                this.usbInterface = usbInterface;
            } else if (device != null && interfaceIndex < device.getInterfaceCount()) {
                this.usbInterface = device.getInterface(interfaceIndex);
            } else {
                this.usbInterface = null;
            }
        }

        @Override
        public synchronized void connect() throws CommException {
            if (device == null || usbInterface == null || usbManager == null) {
                throw new CommException("no usb device set");
            }
            UsbDeviceConnection c = usbManager.openDevice(device);
            if (c == null) {
                throw new CommException("cannot open usb device " + device.getDeviceName());
            }
            if (!c.claimInterface(usbInterface, true)) {
                c.close();
                throw new CommException("cannot claim usb interface");
            }
            in = null;
            out = null;
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint e = usbInterface.getEndpoint(i);
                if (e.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (e.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = e;
                    } else {
                        out = e;
                    }
                }
            }
            if (in == null || out == null) {
                c.releaseInterface(usbInterface);
                c.close();
                throw new CommException("no bulk endpoints");
            }
            connection = c;
        }

        @Override
        public synchronized void disconnect() throws CommException {
            if (connection == null) {
                throw new CommException("not connected");
            }
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }

        @Override
        public void send(byte[] data) throws CommException {
            UsbDeviceConnection c = connection;
            if (c == null) {
                throw new CommException("not connected");
            }
            int sent = 0;
            while (sent < data.length) {
                int n = c.bulkTransfer(out, data, sent, data.length - sent, 1000);
                if (n < 0) {
                    throw new CommException("usb send failed");
                }
                sent += n;
            }
        }

        @Override
        public byte[] recvNonBlocking() throws CommException {
            UsbDeviceConnection c = connection;
            if (c == null) {
                throw new CommException("not connected");
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            // This stub waits in bulkTransfer for up to recvTimeout milliseconds, and Android
            // treats the default of 0 as no time limit, so a call with nothing to read can block,
            // unlike the library's non-blocking receive, which returns at once with whatever has
            // arrived.
            int n = c.bulkTransfer(in, buffer, buffer.length, recvTimeout);
            return n > 0 ? Arrays.copyOf(buffer, n) : new byte[0];
        }

        @Override
        public void setRecvTimeout(int timeoutMs) {
            recvTimeout = timeoutMs;
        }
    }
}
