/*
 * Manages one printer link at a time, over a Bluetooth RFCOMM socket, a TCP socket or the bulk
 * endpoints of a USB device, and reports everything to the caller's Handler as numbered messages.
 * Each connect first tears down the current link through disconnect or closeLink, then stores the
 * socket streams or USB endpoints in shared fields under the object's lock. After that it starts a
 * reader thread that forwards incoming bytes until the link ends. write and the reader take a
 * snapshot of those fields under the lock, so closeLink can null them at any time. Discovery
 * methods post what they find as sets or maps without connecting.
 */
package teltato.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import teltato.printer.TeltaTo;

/**
 * The printer link: a Bluetooth serial socket, a TCP socket or the bulk endpoints of a USB
 * printer. What the printer sends and the state of the link go to the handler:
 * 1 state change (arg1 0 none, 1 connecting, 2 connected), 2 read (arg1 the count, obj the
 * bytes), 3 write done, 4 device name ("device_name"), 5 message to show ("toast"),
 * 7 Bluetooth printers found (a Set of BluetoothDevice), 10 USB printers found (a Set of
 * UsbDevice), 11 network printers found (a Set of "ip:port"), 12 USB printers by serial number
 * (a Map of serial to UsbDevice).
 */
public class ConnectivityManager {

	private static final String TAG = "ConnectivityManager";

	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_CONNECTED = 2;

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** Vendor id of the printers' USB interface. */
	private static final int PRINTER_VENDOR_ID = 0x1504;
	/**
	 * Milliseconds for each USB read; each write uses five times this value, 5000 ms.
	 */
	private static final int USB_TIMEOUT = 1000;

	private final Context mContext;
	private final Handler mHandler;
	/**
	 * Written only through setState, so state changes and their handler notices happen under the
	 * same lock.
	 */
	private int mState = STATE_NONE;

	private BluetoothSocket mBluetoothSocket;
	private String mBluetoothAddress;
	private Socket mSocket;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	private UsbDeviceConnection mUsbConnection;
	private UsbInterface mUsbInterface;
	private UsbEndpoint mUsbIn;
	private UsbEndpoint mUsbOut;
	private UsbDevice mUsbDevice;
	/**
	 * Only the thread stored here may report a lost link; closeLink clears it first, so a reader
	 * ended on purpose stays silent.
	 */
	private Thread mReader;

	public ConnectivityManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * With notify false the state still changes but no message 1 is posted; the per-job Tcp_
	 * methods rely on that.
	 */
	private synchronized void setState(int state, boolean notify) {
		mState = state;
		if (notify) {
			mHandler.obtainMessage(1, state, -1).sendToTarget();
		}
	}

	public synchronized int getState() {
		return mState;
	}

	private void toast(String text) {
		Message msg = mHandler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private void deviceName(String name) {
		Message msg = mHandler.obtainMessage(4);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", name);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	// ---- Bluetooth ----

	public void findBluetoothPrinters() {
		// Only already paired devices are reported; nothing is discovered, and a missing or
		// disabled adapter yields an empty set.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		Set<BluetoothDevice> devices = new HashSet<BluetoothDevice>();
		if (adapter != null && adapter.isEnabled() && adapter.getBondedDevices() != null) {
			devices.addAll(adapter.getBondedDevices());
		}
		mHandler.obtainMessage(7, devices).sendToTarget();
	}

	public void connect(final String address, final boolean secure) {
		// Drops any current link first; disconnect posts STATE_NONE only if something was
		// connected or connecting.
		disconnect();
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// checkBluetoothAddress accepts only uppercase hex, hence the toUpperCase here and in
		// getRemoteDevice.
		if (adapter == null || !adapter.isEnabled() || address == null
				|| !BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
			toast("Unable to connect device");
			return;
		}
		setState(STATE_CONNECTING, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				BluetoothSocket socket = null;
				try {
					BluetoothDevice device = adapter.getRemoteDevice(address.toUpperCase());
					// An ongoing discovery slows RFCOMM connection attempts, so it is stopped
					// before connect blocks.
					adapter.cancelDiscovery();
					socket = secure ? device.createRfcommSocketToServiceRecord(SPP_UUID)
							: device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					synchronized (ConnectivityManager.this) {
						mBluetoothSocket = socket;
						mBluetoothAddress = device.getAddress();
						mInputStream = socket.getInputStream();
						mOutputStream = socket.getOutputStream();
					}
					deviceName(device.getName());
					// The streams must be stored before the reader starts, because the reader
					// takes its snapshot at once and exits if it finds no stream.
					startReader();
					setState(STATE_CONNECTED, true);
				} catch (IOException | SecurityException e) {
					Log.w(TAG, "Bluetooth connection failed", e);
					closeQuietly(socket);
					setState(STATE_NONE, true);
					toast("Unable to connect device");
				}
			}
		}).start();
	}

	// ---- network ----

	public void connect(final String ip, final int port, final int timeout) {
		disconnect();
		setState(STATE_CONNECTING, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (openSocket(ip, port, timeout)) {
					deviceName(ip + ":" + port);
					setState(STATE_CONNECTED, true);
				} else {
					setState(STATE_NONE, true);
					toast("Unable to connect device");
				}
			}
		}).start();
	}

	/** Opens the network link again for one job, without telling the state to the handler. */
	public void Tcp_connect(String ip, int port, int timeout) {
		// Unlike connect(ip, port, timeout) this runs on the caller's thread and blocks for up to
		// timeout ms while connecting.
		closeLink();
		if (openSocket(ip, port, timeout)) {
			setState(STATE_CONNECTED, false);
		} else {
			setState(STATE_NONE, false);
		}
	}

	/** Closes the network link of a job, without telling the state to the handler. */
	public void Tcp_disconnect() {
		closeLink();
		setState(STATE_NONE, false);
	}

	/**
	 * Returns false on refusal, timeout, or an invalid host or port (IllegalArgumentException);
	 * the unconnected socket is closed in that case.
	 */
	private boolean openSocket(String ip, int port, int timeout) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), timeout);
			synchronized (this) {
				mSocket = socket;
				mInputStream = socket.getInputStream();
				mOutputStream = socket.getOutputStream();
			}
			startReader();
			return true;
		} catch (IOException | IllegalArgumentException e) {
			Log.w(TAG, "Network connection failed", e);
			try {
				socket.close();
			} catch (IOException ignored) {
				// Ignore.
			}
			return false;
		}
	}

	/**
	 * Looks for printers on the hosts 1 to 254 of range ("192.168.0"), ports startPort to
	 * endPort; the open ones go to the handler (11) as "ip:port".
	 */
	public void findNetworkPrinters(final String range, final int startPort, final int endPort) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Set<String> found = Collections.synchronizedSet(new HashSet<String>());
				// Each probe can block for 300 ms. For example, ports 9100 to 9102 give 254 × 3 =
				// 762 probes, about 24 rounds of 32, so roughly 7 s in the worst case.
				ExecutorService pool = Executors.newFixedThreadPool(32);
				String prefix = range.endsWith(".") ? range : range + ".";
				for (int host = 1; host < 255; host++) {
					for (int port = startPort; port <= endPort; port++) {
						final String ip = prefix + host;
						final int p = port;
						pool.execute(new Runnable() {
							@Override
							public void run() {
								Socket socket = new Socket();
								try {
									socket.connect(new InetSocketAddress(ip, p), 300);
									found.add(ip + ":" + p);
								} catch (IOException e) {
									// Nothing listens there.
								} finally {
									try {
										socket.close();
									} catch (IOException ignored) {
										// Ignore.
									}
								}
							}
						});
					}
				}
				pool.shutdown();
				try {
					// Whatever has been found after two minutes is reported, even if probes are
					// still running; if startPort > endPort the set is empty.
					pool.awaitTermination(2, TimeUnit.MINUTES);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				// Posts a copy so the handler gets a plain set that late probes cannot change.
				mHandler.obtainMessage(11, new HashSet<String>(found)).sendToTarget();
			}
		}).start();
	}

	// ---- USB ----

	private UsbManager usbManager() {
		return (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
	}

	private Set<UsbDevice> usbPrinters() {
		Set<UsbDevice> devices = new HashSet<UsbDevice>();
		UsbManager manager = usbManager();
		if (manager != null) {
			for (UsbDevice device : manager.getDeviceList().values()) {
				// Every device with this vendor id counts as a printer; no other check is made.
				if (device.getVendorId() == PRINTER_VENDOR_ID) {
					devices.add(device);
				}
			}
		}
		return devices;
	}

	public void findUsbPrinters() {
		mHandler.obtainMessage(10, usbPrinters()).sendToTarget();
	}

	public void findUsbPrintersBySerial() {
		HashMap<String, UsbDevice> bySerial = new HashMap<String, UsbDevice>();
		UsbManager manager = usbManager();
		for (UsbDevice device : usbPrinters()) {
			String serial = null;
			if (manager != null && manager.hasPermission(device)) {
				try {
					serial = device.getSerialNumber();
				} catch (SecurityException e) {
					serial = null;
				}
			}
			// Without permission or a readable serial, the key is the device name; two devices
			// with equal keys leave only the last one in the map.
			bySerial.put(serial == null ? device.getDeviceName() : serial, device);
		}
		mHandler.obtainMessage(12, bySerial).sendToTarget();
	}

	/** Connects the first USB printer. */
	public void connect() {
		Set<UsbDevice> devices = usbPrinters();
		if (devices.isEmpty()) {
			toast("No USB printer");
			setState(STATE_NONE, true);
			return;
		}
		connect(devices.iterator().next());
	}

	/** Connects the USB printer with that serial number (or device name). */
	public void connectUsb(String serial) {
		UsbManager manager = usbManager();
		for (UsbDevice device : usbPrinters()) {
			String s = null;
			if (manager != null && manager.hasPermission(device)) {
				try {
					s = device.getSerialNumber();
				} catch (SecurityException e) {
					s = null;
				}
			}
			// Matches the same keys findUsbPrintersBySerial produces, so a key taken from message
			// 12 can be passed here.
			if ((s != null && s.equals(serial)) || device.getDeviceName().equals(serial)) {
				connect(device);
				return;
			}
		}
		toast("No USB printer " + serial);
		setState(STATE_NONE, true);
	}

	/**
	 * Needs USB permission already granted; it does not ask for it.
	 */
	public void connect(UsbDevice device) {
		disconnect();
		UsbManager manager = usbManager();
		if (device == null || manager == null || !manager.hasPermission(device)) {
			toast("Unable to connect device");
			setState(STATE_NONE, true);
			return;
		}
		setState(STATE_CONNECTING, true);
		UsbDeviceConnection connection = manager.openDevice(device);
		if (connection != null) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface usbInterface = device.getInterface(i);
				UsbEndpoint in = null;
				UsbEndpoint out = null;
				for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
					UsbEndpoint endpoint = usbInterface.getEndpoint(e);
					// If an interface has several bulk endpoints in one direction, the last one
					// found is used.
					if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
						if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
							in = endpoint;
						} else {
							out = endpoint;
						}
					}
				}
				// The first interface that has both a bulk IN and a bulk OUT endpoint and can be
				// claimed (forcing off a kernel driver) becomes the link.
				if (in != null && out != null && connection.claimInterface(usbInterface, true)) {
					synchronized (this) {
						mUsbConnection = connection;
						mUsbInterface = usbInterface;
						mUsbIn = in;
						mUsbOut = out;
						mUsbDevice = device;
					}
					deviceName(device.getDeviceName());
					startReader();
					setState(STATE_CONNECTED, true);
					return;
				}
			}
			// Reached only when no interface qualified; the opened connection is closed before the
			// failure is reported.
			connection.close();
		}
		toast("Unable to connect device");
		setState(STATE_NONE, true);
	}

	public String getUsbSerial() {
		// Null unless a USB printer is connected; a SecurityException from a missing permission
		// also gives null.
		UsbDevice device = mUsbDevice;
		if (device == null) {
			return null;
		}
		try {
			return device.getSerialNumber();
		} catch (SecurityException e) {
			return null;
		}
	}

	public String getMacAddress() {
		// Set only by a successful Bluetooth connect and cleared only by disconnect, so closeLink
		// alone leaves it in place.
		return mBluetoothAddress;
	}

	// ---- data ----

	private void startReader() {
		// The buffer holds 1024 bytes, so a longer answer arrives as several message-2 posts.
		mReader = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				while (!Thread.currentThread().isInterrupted()) {
					int n;
					try {
						UsbDeviceConnection usb;
						UsbEndpoint in;
						InputStream stream;
						synchronized (ConnectivityManager.this) {
							usb = mUsbConnection;
							in = mUsbIn;
							stream = mInputStream;
						}
						if (usb != null) {
							long start = SystemClock.uptimeMillis();
							n = usb.bulkTransfer(in, buffer, buffer.length, USB_TIMEOUT);
							// bulkTransfer returns a negative value both on timeout and on error;
							// a failure in under 500 ms is taken as a lost device, while a full
							// 1000 ms wait is treated as idle and the loop reads again.
							if (n < 0 && SystemClock.uptimeMillis() - start < USB_TIMEOUT / 2) {
								// Failed at once rather than timing out: the link is gone.
								break;
							}
							if (n <= 0) {
								continue;
							}
						} else if (stream != null) {
							n = stream.read(buffer);
							if (n < 0) {
								break;
							}
						} else {
							break;
						}
					} catch (IOException e) {
						break;
					}
					// Each message gets its own copy because the buffer is reused by the next read
					// before the handler runs.
					byte[] data = new byte[n];
					System.arraycopy(buffer, 0, data, 0, n);
					mHandler.obtainMessage(2, n, -1, data).sendToTarget();
				}
				boolean lost;
				synchronized (ConnectivityManager.this) {
					// A link lost on its own is reported only if this reader is still current, the
					// state was CONNECTED and TeltaTo.Device_type is not DEVICE_TYPE_NETWORK;
					// network job links end silently.
					lost = (mReader == Thread.currentThread()) && mState == STATE_CONNECTED
							&& TeltaTo.Device_type != TeltaTo.DEVICE_TYPE_NETWORK;
				}
				if (lost) {
					closeLink();
					setState(STATE_NONE, true);
					toast("Device connection was lost");
				}
			}
		});
		mReader.start();
	}

	public void write(byte[] data) {
		if (data == null) {
			return;
		}
		try {
			UsbDeviceConnection usb;
			UsbEndpoint out;
			OutputStream stream;
			synchronized (this) {
				usb = mUsbConnection;
				out = mUsbOut;
				stream = mOutputStream;
			}
			if (usb != null) {
				int offset = 0;
				// Each transfer is 64 packets long. With a 64-byte packet, 10000 bytes go out as
				// 4096, 4096 and 1808; a reported max packet size of 0 is raised to 1.
				int packet = Math.max(1, out.getMaxPacketSize());
				while (offset < data.length) {
					int length = Math.min(packet * 64, data.length - offset);
					byte[] chunk = new byte[length];
					System.arraycopy(data, offset, chunk, 0, length);
					int n = usb.bulkTransfer(out, chunk, length, USB_TIMEOUT * 5);
					// A transfer that moves nothing or fails stops the write with a toast, and
					// message 3 is not posted.
					if (n <= 0) {
						throw new IOException("USB write failed");
					}
					offset += n;
				}
			} else if (stream != null) {
				stream.write(data);
				stream.flush();
			} else {
				// With no link open the data is dropped silently, without a toast or message 3.
				return;
			}
			mHandler.obtainMessage(3, -1, -1, data).sendToTarget();
		} catch (IOException e) {
			Log.w(TAG, "write failed", e);
			toast("Write failed");
		}
	}

	private synchronized void closeLink() {
		Thread reader = mReader;
		// The field is cleared before the interrupt so the exiting reader sees it is no longer
		// current and does not report a loss.
		mReader = null;
		if (reader != null) {
			reader.interrupt();
		}
		closeQuietly(mBluetoothSocket);
		mBluetoothSocket = null;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException ignored) {
				// Ignore.
			}
			mSocket = null;
		}
		mInputStream = null;
		mOutputStream = null;
		if (mUsbConnection != null) {
			if (mUsbInterface != null) {
				// The claimed interface is released before the connection is closed.
				mUsbConnection.releaseInterface(mUsbInterface);
			}
			mUsbConnection.close();
		}
		mUsbConnection = null;
		mUsbInterface = null;
		mUsbIn = null;
		mUsbOut = null;
		mUsbDevice = null;
	}

	private static void closeQuietly(BluetoothSocket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
				// Ignore.
			}
		}
	}

	public void disconnect() {
		// Lets disconnect notify only on a real change, so connect calls made from idle post no
		// extra STATE_NONE.
		boolean wasConnected = getState() != STATE_NONE;
		closeLink();
		mBluetoothAddress = null;
		setState(STATE_NONE, wasConnected);
	}
}
