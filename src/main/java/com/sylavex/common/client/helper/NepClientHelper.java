/*
 * Finds terminals the device can reach and merges them into one list: a USB reader first, then
 * bonded Bluetooth readers, then IP terminals saved in shared preferences. IP terminals are stored
 * as two parallel semicolon-joined strings, one of addresses and one of labels, and are paired
 * back by index when read. USB discovery shares the static device, receiver and pending intent
 * across findUsbTerminal, registerUsbReceiver and requestUsbPermission, so registerUsbReceiver
 * must run before requestUsbPermission. USB discovery blocks the calling thread while it waits for
 * permission and polls the client.
 */
package com.sylavex.common.client.helper;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Looper;

import com.sylavex.AbstractClient;
import com.sylavex.ApduFrame;
import com.sylavex.BluetoothCardReaderFinder;
import com.sylavex.FrameParser;
import com.sylavex.MessageFactory;
import com.sylavex.UsbClient;
import com.sylavex.UsbPermissionReceiver;
import com.sylavex.UsbReaderDetector;
import com.sylavex.common.client.model.ClientType;
import com.sylavex.common.client.model.ConnectedTerminal;
import com.sylavex.common.client.model.Connectivity;
import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NepClientHelper {

	/**
	 * One private preference file holds both keys below; the value at position i in one string
	 * pairs with the label at position i in the other.
	 */
	private static String ipPrefsName = "ipPrefs";
	private static String ipValuesKey = "ipValues";
	private static String ipLabelsKey = "ipLabels";
	/**
	 * Set by findUsbTerminal. The receiver and intent below are set by registerUsbReceiver and
	 * used by requestUsbPermission.
	 */
	private static UsbDevice usbDevice;
	private static BroadcastReceiver usbReceiver;
	private static PendingIntent usbPermissionIntent;
	private static final Logger LOGGER = SylavexLogger.sylavexLogger;

	public static Logger getLogger() {
		return LOGGER;
	}

	/**
	 * Returns null, not an empty list, when there is no adapter, Bluetooth is off, no readers are
	 * bonded or anything throws, so callers must check for null.
	 */
	private static List<ConnectedTerminal> getBluetoothClients() {
		if (LOGGER != null && LOGGER.isLoggable(Level.ALL)) {
			LOGGER.info("Get bounded Bluetooth device list...");
		}

		List<ConnectedTerminal> bluetoothClients = null;
		try {
			BluetoothAdapter btAdapter = null;

			try {
				btAdapter = BluetoothAdapter.getDefaultAdapter();
			} catch (Exception ex) {

				if (LOGGER != null && LOGGER.isLoggable(Level.ALL)) {
					LOGGER.severe("An exception occurred "
							+ "when trying to retrieve the Bluetooth adapter.");
				}
				// Looper.prepare throws if this thread already has a looper. That exception
				// reaches the outer catch, and the method returns null.
				ex.printStackTrace();

				// Retry after preparing a looper on this thread.
				Looper.prepare();

				try {
					btAdapter = BluetoothAdapter.getDefaultAdapter();
				} catch (Exception exx) {
					if (LOGGER != null && LOGGER.isLoggable(Level.ALL)) {
						LOGGER.severe("An exception occurred "
								+ "when trying to retrieve the Bluetooth adapter.");
					}
					exx.printStackTrace();
				}
			}

			if (btAdapter != null) {
				if (btAdapter.isEnabled()) {
					if (LOGGER != null && LOGGER.isLoggable(Level.ALL)) {
						LOGGER.info("Bluetooth activated.");
					}
					List<String> bondedCardReaders = BluetoothCardReaderFinder.listCardReaders(LOGGER,
							btAdapter);
					if (bondedCardReaders.size() > 0) {
						for (String cr : bondedCardReaders) {

							ConnectedTerminal ct;

							// Upper-cases the name before matching, so "nep-12" and "NEP-12" both
							// become ALLPOS; any other name is MPOS.
							if (cr.toUpperCase(Locale.getDefault()).contains("NEP-")) {
								ct = new ConnectedTerminal(Connectivity.BT, ClientType.ALLPOS, cr);
							} else {
								ct = new ConnectedTerminal(Connectivity.BT, ClientType.MPOS, cr);
							}

							if (bluetoothClients == null) {
								bluetoothClients = new ArrayList<ConnectedTerminal>();
							}
							bluetoothClients.add(ct);
						}
					}
				} else {
					if (LOGGER != null && LOGGER.isLoggable(Level.ALL)) {
						LOGGER.severe("Bluetooth not activated...");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bluetoothClients;
	}

	/**
	 * Returns null when either string is unsaved, when their part counts differ or when no pair is
	 * usable. For example, values "a;b" with labels "x;" split to two and one parts and yield
	 * null. Values "a;b" with labels "x;y" yield the terminals (x,a) and (y,b).
	 */
	public static List<ConnectedTerminal> getIpTerminalList(Context context) {
		List<ConnectedTerminal> ipList = null;

		String ipString = readPreference(context, ipValuesKey, null);
		String ipLabelsString = readPreference(context, ipLabelsKey, null);

		if (ipString != null && ipLabelsString != null) {
			String[] ipArray = ipString.split(";");
			String[] labelArray = ipLabelsString.split(";");
			if (ipArray.length == labelArray.length) {
				for (int i = 0; i < ipArray.length; i++) {
					String ipAddr = ipArray[i];
					// A pair whose address or label is empty is skipped alone, and the other pairs
					// keep their index matching.
					if (ipAddr != null && labelArray[i] != null) {
						if (!ipAddr.isEmpty() && !labelArray[i].isEmpty()) {
							ConnectedTerminal connectedTerminal = new ConnectedTerminal(Connectivity.IP,
									ClientType.ALLPOS, labelArray[i], ipArray[i]);
							if (ipList == null) {
								ipList = new ArrayList<ConnectedTerminal>(ipArray.length);
							}
							ipList.add(connectedTerminal);
						}
					}
				}
			}
		}
		return ipList;
	}

	/**
	 * Always returns a list, possibly empty, in the order USB, Bluetooth, IP. The USB step can
	 * block on the permission wait and the polling.
	 */
	public static List<ConnectedTerminal> getConnectedTerminalList(Context context) {
		List<ConnectedTerminal> connectedTerminalList = new ArrayList<ConnectedTerminal>();

		// USB / MPOS
		ConnectedTerminal usbConnectedTerminal = findUsbTerminal(context);
		if (usbConnectedTerminal != null) {
			connectedTerminalList.add(usbConnectedTerminal);
		}

		// BT / MPOS
		List<ConnectedTerminal> bluetoothClientList = getBluetoothClients();
		if (bluetoothClientList != null) {
			for (ConnectedTerminal ct : bluetoothClientList) {
				connectedTerminalList.add(ct);
			}
		}

		// IP / ALL POS
		List<ConnectedTerminal> ipTerminalList = getIpTerminalList(context);
		if (ipTerminalList != null) {
			for (ConnectedTerminal ipTerminal : ipTerminalList) {
				connectedTerminalList.add(ipTerminal);
			}
		}

		return connectedTerminalList;
	}

	/**
	 * Returns null when no reader is found, permission is refused, the client never becomes ready
	 * or anything throws. Variants C, D and E return an ALLPOS USB terminal with no label, without
	 * asking permission or starting a client.
	 */
	private static ConnectedTerminal findUsbTerminal(Context context) {
		if (LOGGER != null && LOGGER.isLoggable(Level.INFO)) {
			LOGGER.info("Init USB connection...");
		}
		ConnectedTerminal connectedTerminal = null;

		try {
			UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			usbDevice = UsbReaderDetector.findConnectedReader(manager, LOGGER);
			if (usbDevice != null) {
				if (UsbReaderDetector.isVariantC(usbDevice) || UsbReaderDetector.isVariantD(usbDevice) || UsbReaderDetector.isVariantE(usbDevice)) {
					connectedTerminal = new ConnectedTerminal(Connectivity.USB, ClientType.ALLPOS, null);
				} else {
					// Must come before requestUsbPermission, which waits on and unregisters the
					// receiver created here and sends the intent set here.
					registerUsbReceiver(context);
					if (requestUsbPermission(context, usbDevice)) {
						String name = "Lecteur-10000052";
						AbstractClient usbClient = new UsbClient(name, usbDevice, manager, LOGGER, true);
						usbClient.start();

						// Polls every 500 ms, and leaves once the client is either ready or
						// connecting, or its thread has ended without being either. When it is
						// not ready, it sleeps 1 s and returns null.
						while (!usbClient.ready && !usbClient.connecting && usbClient.isAlive()) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if (usbClient.ready) {
							// Only the terminal's information was wanted: the client thread is
							// interrupted, which ends its run and closes the connection.
							connectedTerminal = readTerminalInfo(usbClient);
							usbClient.interrupt();
							return connectedTerminal;
						} else {
							// Reached when the loop ended because the client was connecting or its
							// thread died; either way the method returns null after the pause.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					} else {
						// Permission was not granted; the method pauses and then returns null.
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connectedTerminal;
	}

	/**
	 * Ask the card reader for its information and build the matching terminal.
	 */
	private static ConnectedTerminal readTerminalInfo(AbstractClient client) {
		ConnectedTerminal connectedTerminal = null;
		try {
			// Continues only if the send returns the ACK byte. It then waits for one frame and
			// accepts it only if its id, compared as text, is "15". That frame's serial number
			// becomes the label of an MPOS USB terminal. Every other outcome returns null.
			Byte ack = client.sendMessage(MessageFactory.createMessage(1));
			// 6 is the ACK byte
			if (ack != null && ack.byteValue() == 6) {
				ApduFrame frame = client.receiveMessage(10000L);
				if (frame == null) {
					return null;
				}
				if (FrameParser.getMessageId(frame).equalsIgnoreCase(Integer.toString(15))) {
					try {
						String serialNumber = FrameParser.extractSerialNumber(frame);
						if (LOGGER != null && LOGGER.isLoggable(Level.ALL)) {
							LOGGER.info("Serial Number : " + serialNumber);
						}
						return new ConnectedTerminal(Connectivity.USB, ClientType.MPOS, serialNumber);
					} catch (Exception e) {
						if (LOGGER != null && LOGGER.isLoggable(Level.ALL)) {
							LOGGER.severe("Unable to extract an information from GetInformation");
						}
					}
				} else {
					if (LOGGER != null && LOGGER.isLoggable(Level.ALL)) {
						LOGGER.severe("Unexpected message received from the card reader");
					}
				}
			} else {
				if (LOGGER != null && LOGGER.isLoggable(Level.ALL)) {
					LOGGER.severe("No acknowledge received from the card reader");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connectedTerminal;
	}

	/**
	 * Reads from the private preference file and returns null when the key was never saved.
	 */
	private static String readPreference(Context context, String key, String defaultValue) {
		SharedPreferences settings = context.getSharedPreferences(ipPrefsName, Context.MODE_PRIVATE);
		return settings.getString(key, null);
	}

	/**
	 * Register the USB receiver for permission requests.
	 */
	private static void registerUsbReceiver(Context context) {
		// Each call makes a new receiver and replaces the static one. requestUsbPermission
		// unregisters it on both of its paths, so each registration pairs with one request.
		usbReceiver = new UsbPermissionReceiver();
		IntentFilter filter = new IntentFilter("com.sylavex.mpos.USB_PERMISSION");
		// Exported as before; from Android 14 a target of 34 must say so.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(usbReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(usbReceiver, filter);
		}
		// setPackage limits the broadcast to this app. The mutable flag is passed only from
		// Android S on, where a flag choice is required.
		usbPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
				"com.sylavex.mpos.USB_PERMISSION").setPackage(context.getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
	}

	/**
	 * Request the access to a USB connection.
	 *
	 * @param usbDevice
	 *            USB device
	 * @return True if the permission was granted and false otherwise.
	 */
	private static boolean requestUsbPermission(Context context, UsbDevice usbDevice) {
		// When permission is already held, it returns true with no dialog. Otherwise it waits and
		// then checks permission again, so a denial or an interrupted wait gives false.
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (manager.hasPermission(usbDevice)) {
			LOGGER.info("permission already granted for USB device: " + usbDevice);
			context.unregisterReceiver(usbReceiver);
			return true;
		} else {
			LOGGER.info("requesting permission for USB device: " + usbDevice);
			// The request is made while holding the receiver's monitor, so a notify under that
			// same monitor cannot run before wait releases it.
			synchronized (usbReceiver) {
				manager.requestPermission(usbDevice, usbPermissionIntent);
				try {
					// Waits with no timeout until something calls notify on the receiver or this
					// thread is interrupted; an interrupt is swallowed.
					usbReceiver.wait();
				} catch (InterruptedException e) {
					/* ignored */
				}
			}
			context.unregisterReceiver(usbReceiver);
			return manager.hasPermission(usbDevice);
		}
	}

	/**
	 * apply writes to disk in the background, but later reads through the same preferences see the
	 * new value at once.
	 */
	private static void savePreference(Context context, String key, String value) {
		SharedPreferences settings = context.getSharedPreferences(ipPrefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Joins addresses and labels with ";" in step and skips any entry whose address or label is
	 * null or empty. For example, (x,a), (y,"") and (z,c) store "a;c" and "x;z".
	 */
	public static void setIpTerminalList(Context context, List<ConnectedTerminal> ipConnectedTerminalList) {
		String ipString = null;
		String ipLabelString = null;

		if (ipConnectedTerminalList != null) {
			for (ConnectedTerminal ipConnectedTerminal : ipConnectedTerminalList) {
				if (ipConnectedTerminal.getIp() != null && ipConnectedTerminal.getLabel() != null) {
					if (!ipConnectedTerminal.getIp().isEmpty() && !ipConnectedTerminal.getLabel().isEmpty()) {
						if (ipString != null) {
							ipString = ipString + ";" + ipConnectedTerminal.getIp();
							ipLabelString = ipLabelString + ";" + ipConnectedTerminal.getLabel();
						} else {
							ipString = ipConnectedTerminal.getIp();
							ipLabelString = ipConnectedTerminal.getLabel();
						}
					}
				}
			}
		}

		// When no entry qualifies, or the list is null, nothing is written and the previously
		// saved list stays.
		if (ipString != null && ipLabelString != null) {
			savePreference(context, ipValuesKey, ipString);
			savePreference(context, ipLabelsKey, ipLabelString);
		}
	}
}
