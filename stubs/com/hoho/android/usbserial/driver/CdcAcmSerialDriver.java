// Stand-in for com.hoho.android.usbserial.driver.CdcAcmSerialDriver of usb-serial-for-android (MIT, published on JitPack only, not on any reachable registry).
// A USB CDC-ACM serial port over Android's USB host API: it claims the control and data interfaces, sets the line
// coding (115200 8N1) and raises DTR/RTS, then reads and writes over the data interface's bulk endpoints.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port;

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
        this.port = new CdcAcmSerialPort();
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class CdcAcmSerialPort implements UsbSerialPort {
        private static final int USB_RT_ACM = 0x21;
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;
        private static final int DTR_RTS = 0x03;
        private static final int BAUD_RATE = 115200;

        private UsbDeviceConnection connection;
        private UsbInterface controlInterface;
        private UsbInterface dataInterface;
        private UsbEndpoint readEndpoint;
        private UsbEndpoint writeEndpoint;

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public synchronized void open(UsbDeviceConnection connection) throws IOException {
            if (this.connection != null) {
                throw new IOException("Already open");
            }
            if (connection == null) {
                throw new IOException("No connection");
            }
            controlInterface = null;
            dataInterface = null;
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                    controlInterface = usbInterface;
                } else if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && dataInterface == null) {
                    dataInterface = usbInterface;
                }
            }
            if (dataInterface == null && device.getInterfaceCount() > 0) {
                dataInterface = device.getInterface(device.getInterfaceCount() - 1);
            }
            if (dataInterface == null) {
                throw new IOException("No data interface");
            }
            if (controlInterface != null && !connection.claimInterface(controlInterface, true)) {
                throw new IOException("Could not claim control interface");
            }
            if (!connection.claimInterface(dataInterface, true)) {
                throw new IOException("Could not claim data interface");
            }
            readEndpoint = null;
            writeEndpoint = null;
            for (int i = 0; i < dataInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = dataInterface.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        readEndpoint = endpoint;
                    } else {
                        writeEndpoint = endpoint;
                    }
                }
            }
            if (readEndpoint == null || writeEndpoint == null) {
                throw new IOException("No bulk endpoints");
            }
            this.connection = connection;
            int interfaceId = controlInterface != null ? controlInterface.getId() : 0;
            byte[] lineCoding = {
                    (byte) (BAUD_RATE & 0xff), (byte) ((BAUD_RATE >> 8) & 0xff),
                    (byte) ((BAUD_RATE >> 16) & 0xff), (byte) ((BAUD_RATE >> 24) & 0xff),
                    0, 0, 8};
            // This port fixes the line at 115200 baud 8N1 and raises DTR and RTS during open,
            // whereas in usb-serial-for-android open only claims the interfaces and finds the
            // endpoints, and the caller sets these with setParameters, setDTR and setRTS.
            connection.controlTransfer(USB_RT_ACM, SET_LINE_CODING, 0, interfaceId, lineCoding, lineCoding.length, 5000);
            connection.controlTransfer(USB_RT_ACM, SET_CONTROL_LINE_STATE, DTR_RTS, interfaceId, null, 0, 5000);
        }

        @Override
        public synchronized void close() throws IOException {
            if (connection == null) {
                throw new IOException("Already closed");
            }
            if (controlInterface != null) {
                connection.releaseInterface(controlInterface);
            }
            connection.releaseInterface(dataInterface);
            connection.close();
            connection = null;
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            UsbDeviceConnection c = connection;
            if (c == null) {
                throw new IOException("Connection closed");
            }
            int n = c.bulkTransfer(readEndpoint, dest, dest.length, timeoutMillis);
            return Math.max(n, 0);
        }

        @Override
        public int write(byte[] src, int timeoutMillis) throws IOException {
            UsbDeviceConnection c = connection;
            if (c == null) {
                throw new IOException("Connection closed");
            }
            int offset = 0;
            while (offset < src.length) {
                int length = Math.min(src.length - offset, writeEndpoint.getMaxPacketSize() > 0 ? writeEndpoint.getMaxPacketSize() : src.length);
                byte[] chunk = Arrays.copyOfRange(src, offset, offset + length);
                int n = c.bulkTransfer(writeEndpoint, chunk, length, timeoutMillis);
                if (n <= 0) {
                    throw new IOException("Error writing " + length + " bytes at offset " + offset);
                }
                offset += n;
            }
            return offset;
        }

        @Override
        public boolean purgeHwBuffers(boolean flushRX, boolean flushTX) {
            // CDC-ACM has no request to purge the device's buffers.
            return !flushRX && !flushTX;
        }
    }
}
