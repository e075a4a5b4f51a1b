package fr.zalritia.tpe.sockets;

import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A link to a payment terminal, whatever carries it: a TCP socket, a Bluetooth RFCOMM socket or
 * the bulk endpoints of a USB device. It reads and writes raw bytes.
 */
public class RCSocket implements Closeable {

	/**
	 * One kind of link. read and write return the number of bytes moved, or -1 when the link is
	 * lost.
	 */
	public interface ISocket extends Closeable {
		int read(byte[] buffer) throws IOException;

		int write(byte[] bytes) throws IOException;

		boolean isConnected();
	}

	private final ISocket socket;

	public RCSocket(ISocket socket) {
		this.socket = socket;
	}

	public int read(byte[] buffer) throws IOException {
		return socket.read(buffer);
	}

	/**
	 * Returns -1 instead of throwing when the bytes cannot be sent.
	 */
	public int write(byte[] bytes) {
		try {
			return socket.write(bytes);
		} catch (IOException e) {
			log(RCSocket.class, "write > " + e.getMessage());
			return -1;
		}
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected();
	}

	public boolean isClosed() {
		return !isConnected();
	}

	@Override
	public void close() throws IOException {
		if (socket != null) {
			socket.close();
		}
	}

	public static void log(Class cls, String t) {
		Log_Dev.d(cls, "socket", t);
	}

	/**
	 * Bytes as hexadecimal pairs separated by spaces, e.g. {0x3B, 0x6E} gives "3B 6E".
	 */
	public static String bytesToString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * Streams of a connected socket, shared by the TCP and Bluetooth links.
	 */
	private abstract static class StreamSocket implements ISocket {

		protected abstract InputStream getInputStream() throws IOException;

		protected abstract OutputStream getOutputStream() throws IOException;

		@Override
		public int read(byte[] buffer) throws IOException {
			return getInputStream().read(buffer);
		}

		@Override
		public int write(byte[] bytes) throws IOException {
			OutputStream out = getOutputStream();
			out.write(bytes);
			out.flush();
			return bytes.length;
		}
	}

	public static class IpSocket extends StreamSocket {

		private final Socket socket;

		public IpSocket(Socket socket) {
			this.socket = socket;
		}

		@Override
		protected InputStream getInputStream() throws IOException {
			return socket.getInputStream();
		}

		@Override
		protected OutputStream getOutputStream() throws IOException {
			return socket.getOutputStream();
		}

		@Override
		public boolean isConnected() {
			return socket != null && socket.isConnected() && !socket.isClosed();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	public static class BtSocket extends StreamSocket {

		private final BluetoothSocket socket;

		public BtSocket(BluetoothSocket socket) {
			this.socket = socket;
		}

		@Override
		protected InputStream getInputStream() throws IOException {
			return socket.getInputStream();
		}

		@Override
		protected OutputStream getOutputStream() throws IOException {
			return socket.getOutputStream();
		}

		@Override
		public boolean isConnected() {
			return socket != null && socket.isConnected();
		}

		@Override
		public void close() throws IOException {
			socket.close();
		}
	}

	/**
	 * The first interface of the device with a bulk IN and a bulk OUT endpoint carries the data.
	 * The app must already hold the USB permission for the device.
	 */
	public static class UsbSocket implements ISocket {

		private static final int TIMEOUT = 1000;

		private final UsbDevice device;
		private UsbDeviceConnection connection;
		private UsbInterface usbInterface;
		private UsbEndpoint in;
		private UsbEndpoint out;

		public UsbSocket(UsbDevice device) {
			this.device = device;
		}

		public void connect() throws IOException {
			for (int i = 0; i < device.getInterfaceCount() && (in == null || out == null); i++) {
				UsbInterface intf = device.getInterface(i);
				UsbEndpoint epIn = null;
				UsbEndpoint epOut = null;
				for (int j = 0; j < intf.getEndpointCount(); j++) {
					UsbEndpoint ep = intf.getEndpoint(j);
					if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
						continue;
					}
					if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
						epIn = ep;
					} else {
						epOut = ep;
					}
				}
				if (epIn != null && epOut != null) {
					usbInterface = intf;
					in = epIn;
					out = epOut;
				}
			}
			if (usbInterface == null) {
				throw new IOException("No bulk interface on " + device.getDeviceName());
			}
			connection = Utils.USBUtils.getManager().openDevice(device);
			if (connection == null) {
				throw new IOException("Unable to open " + device.getDeviceName());
			}
			if (!connection.claimInterface(usbInterface, true)) {
				connection.close();
				connection = null;
				throw new IOException("Unable to claim the interface of " + device.getDeviceName());
			}
		}

		/**
		 * Waits until bytes come; a transfer that times out reads 0 bytes.
		 */
		@Override
		public int read(byte[] buffer) throws IOException {
			if (connection == null) {
				return -1;
			}
			int read = connection.bulkTransfer(in, buffer, buffer.length, TIMEOUT);
			if (read < 0 && !Utils.USBUtils.getManager().getDeviceList().containsKey(device.getDeviceName())) {
				close();
				return -1;
			}
			return Math.max(read, 0);
		}

		@Override
		public int write(byte[] bytes) throws IOException {
			if (connection == null) {
				return -1;
			}
			return connection.bulkTransfer(out, bytes, bytes.length, TIMEOUT);
		}

		@Override
		public boolean isConnected() {
			return connection != null;
		}

		@Override
		public void close() {
			if (connection != null) {
				connection.releaseInterface(usbInterface);
				connection.close();
				connection = null;
			}
		}
	}
}
