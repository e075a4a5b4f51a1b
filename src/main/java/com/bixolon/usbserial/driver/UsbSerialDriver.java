package com.bixolon.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * Serial link over the bulk endpoints of a USB device. mDevice is the device of the driver opened
 * last (one customer display is attached at a time).
 */
public class UsbSerialDriver {

	/** The device of the driver acquired last. */
	public static UsbDevice mDevice;

	protected final UsbDeviceConnection mConnection;
	private final UsbDevice mOwnDevice;
	private UsbInterface mInterface;
	private UsbEndpoint mReadEndpoint;
	private UsbEndpoint mWriteEndpoint;
	private final Object mReadLock = new Object();
	private final Object mWriteLock = new Object();

	public UsbSerialDriver(UsbDevice device, UsbDeviceConnection connection) {
		mOwnDevice = device;
		mConnection = connection;
		mDevice = device;
	}

	public UsbDevice getDevice() {
		return mOwnDevice;
	}

	/**
	 * Claims the first interface that has a bulk IN and a bulk OUT endpoint.
	 *
	 * @throws IOException when the device has no such interface or it cannot be claimed
	 */
	public void open() throws IOException {
		for (int i = 0; i < mOwnDevice.getInterfaceCount(); i++) {
			UsbInterface usbInterface = mOwnDevice.getInterface(i);
			UsbEndpoint in = null;
			UsbEndpoint out = null;
			for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(e);
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
					continue;
				}
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
					in = endpoint;
				} else {
					out = endpoint;
				}
			}
			if (in != null && out != null) {
				if (!mConnection.claimInterface(usbInterface, true)) {
					throw new IOException("Could not claim the data interface");
				}
				mInterface = usbInterface;
				mReadEndpoint = in;
				mWriteEndpoint = out;
				return;
			}
		}
		throw new IOException("No bulk endpoints on the device");
	}

	public void close() throws IOException {
		if (mInterface != null) {
			mConnection.releaseInterface(mInterface);
			mInterface = null;
		}
		mConnection.close();
	}

	/**
	 * Reads what the device sends.
	 *
	 * @return the number of bytes read, 0 when nothing came within the timeout
	 */
	public int read(byte[] dest, int timeoutMillis) throws IOException {
		if (mReadEndpoint == null) {
			throw new IOException("Device not open");
		}
		synchronized (mReadLock) {
			int n = mConnection.bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis);
			return (n < 0) ? 0 : n;
		}
	}

	/**
	 * Writes all of src, in packets of the endpoint's size.
	 *
	 * @return the number of bytes written
	 */
	public int write(byte[] src, int timeoutMillis) throws IOException {
		if (mWriteEndpoint == null) {
			throw new IOException("Device not open");
		}
		synchronized (mWriteLock) {
			int offset = 0;
			int packet = Math.max(1, mWriteEndpoint.getMaxPacketSize());
			while (offset < src.length) {
				int length = Math.min(packet, src.length - offset);
				byte[] chunk = new byte[length];
				System.arraycopy(src, offset, chunk, 0, length);
				int n = mConnection.bulkTransfer(mWriteEndpoint, chunk, length, timeoutMillis);
				if (n <= 0) {
					throw new IOException("Error writing " + length + " bytes at offset " + offset);
				}
				offset += n;
			}
			return offset;
		}
	}
}
