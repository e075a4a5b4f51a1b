package com.sylavex;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * 
 * This class is the USB card reader client
 *
 */
public final class UsbCardReaderClient extends Thread implements PhysicalInterface {

/*******************************************************************************
 * Main implementation Class fields
 ******************************************************************************/
	
	/** Permission receiver of USB */
	private static BroadcastReceiver permissionReceiver;
	
	
	/**
	 * Broadcast intent handed to UsbManager.requestPermission; recreated on each
	 * registerPermissionReceiver call.
	 */
	private static PendingIntent permissionIntent;

	/** Tag for display purpose */
	private static final String TAG_PREFIX = "[USB THREAD] ";

	
	/**
	 * Most recently constructed client; a new one interrupts the previous instance's thread.
	 */
	private static UsbCardReaderClient instance;
	
	/** USB management class*/
	private UsbManager usbManager = null;

	
	/** USB device*/
	private UsbDevice usbDevice = null;

	
	/** Connection done */
	private boolean connected = false;

	
	/** Connection attempt finished */
	private boolean attemptDone = false;

	
	/** Read buffer */
	private final byte[] readBuffer = new byte[32000];

	
	/** Data buffer */
	private final byte[] dataBuffer = new byte[32000];

	
	/** Read buffer position */
	private int readPos = 0;

	
	/** Byte count */
	private int byteCount = 0;

	
	/** USB device connection*/
	private UsbDeviceConnection connection;

	
	/** End point out */
	private UsbEndpoint outEndpoint;

	
	/** End point in */
	private UsbEndpoint inEndpoint;

	
	/** Guards the received data buffer against concurrent access */
	private final ReentrantLock lock = new ReentrantLock();

	/**
	 * Interrupting the previous instance stops its run loop, which then closes its connection.
	 */
	public UsbCardReaderClient() {
		super();
		if (instance != null) {
			instance.interrupt();
		}
		instance = this;
	}

	/**
	 * Base method to request a permission to access a USB device
	 * @param usbDevice the wanted accessible USB device
	 * @return true on success false otherwise
	 */
	private static boolean requestPermission(final UsbDevice usbDevice) {
		// Returns at once when permission is held, after unregistering the receiver registered
		// beforehand.
		final UsbManager usbMgr = (UsbManager) NepLibrary.context
				.getSystemService(Context.USB_SERVICE);
		if (usbMgr.hasPermission(usbDevice)) {
			SylavexLogger.sylavexLogger.info("permission already granted for USB device: " + usbDevice);
			NepLibrary.context.unregisterReceiver(permissionReceiver);
			return true;
		}

		SylavexLogger.sylavexLogger.info("requesting permission for USB device: " + usbDevice);
		// Blocks until the receiver calls notify() on the same object after the permission
		// broadcast; an interrupt also ends the wait and falls through to re-check the permission.
		synchronized (permissionReceiver) {
			usbMgr.requestPermission(usbDevice, permissionIntent);
			try {
				permissionReceiver.wait();
			} catch (final InterruptedException e) {
			}
		}
		// The receiver must have been registered by registerPermissionReceiver before this call.
		NepLibrary.context.unregisterReceiver(permissionReceiver);
		return usbMgr.hasPermission(usbDevice);
	}

	/**
	 * This is used to open the connection to the USB card reader
	 * 
	 * @param address
	 *            not used
	 * @return Connection result could be:
	 *         <ul>
	 *         <li>1 - Success
	 *         <li>-1 - Error
	 */
	@Override
	public final int open(final String address) {

		// Reset connection state
		closeConnections();

		if (connectUsb()) {
			return 1;
		}
		return -1;

	}

	/**
	 * Runs on the caller's thread and blocks until the reader thread reports success or a finished
	 * attempt; the connection itself is opened in run().
	 */
	private boolean connectUsb() {
		final SylavexLogger logger = SylavexLogger.sylavexLogger;
		logger.info("Init USB connection...");

		usbManager = (UsbManager) NepLibrary.context
				.getSystemService(Context.USB_SERVICE);
		// go through the known readers and try to detect a connected one
		usbDevice = UsbReaderDetector.findConnectedReader(usbManager, logger);

		if (usbDevice == null) {
			return false;
		}
		
		// Variant D and E readers are refused here by throwing, before any permission prompt.
		if (UsbReaderDetector.isVariantD(usbDevice)){
			throw new RuntimeException("USB_PAX");
		}
		if (UsbReaderDetector.isVariantE(usbDevice)){
			throw new RuntimeException("USB_PAX");
		}

		final UIRequest uiReq = new UIRequest(ActionType.MESSAGE,
				"V\u00e9rification autorisation de connexion USB...",MessageCode.POSMATE_CONNECTION);
		NepLibrary.uiCallback.postUIRequest(uiReq);
		
		// Must precede requestPermission, which synchronizes on and waits for this receiver.
		registerPermissionReceiver();
		/*
		 * try to access usb device
		 */

		boolean hasPermission = requestPermission(usbDevice);
		if (hasPermission) {
			UIRequest uiReq2 = new UIRequest(ActionType.MESSAGE, "Connexion au lecteur via USB...",MessageCode.POSMATE_CONNECTION);
			NepLibrary.uiCallback.postUIRequest(uiReq2);
			
			startThread();
		} else {
			UIRequest uiReq2 = new UIRequest(ActionType.MESSAGE, "Connexion USB non autoris\u00e9e",MessageCode.POSMATE_CONNECTION);
			NepLibrary.uiCallback.postUIRequest(uiReq2);
			try {
				// Leaves the refusal message visible for one second before reporting failure.
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		}
		// Polls every 500 ms; run() sets attemptDone after each openDevice attempt, so this waits
		// for the first result.
		while (!connected && !attemptDone) {
			try {
				Thread.sleep(500);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (connected) {
			return true;
		}
		UIRequest uiReq2 = new UIRequest(ActionType.MESSAGE, "Echec de la connexion USB",MessageCode.POSMATE_CONNECTION);
		NepLibrary.uiCallback.postUIRequest(uiReq2);
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * start() may be called only once per Thread; isAlive guards a second open() while the thread
	 * still runs, but a finished thread cannot be restarted.
	 */
	private void startThread() {
		final String TAG = "initUSBCardReaderClient() ";
		final SylavexLogger logger = SylavexLogger.sylavexLogger;
		logger.warning(TAG + "Start thread");
		try {
			attemptDone = false;
			if (!isAlive()) {
				start();
			}
		} catch (final Exception e) {
			logger.severe(TAG + e);
			attemptDone = true;
		}
	}

	private void registerPermissionReceiver()
	{
		permissionReceiver = new UsbCardReaderPermissionReceiver(this);
		final IntentFilter filter = new IntentFilter("com.sylavex.mpos.USB_PERMISSION");
		NepLibrary.context.registerReceiver(permissionReceiver, filter);
		permissionIntent = PendingIntent.getBroadcast(NepLibrary.context, 0, new Intent(
				"com.sylavex.mpos.USB_PERMISSION").setPackage(NepLibrary.context.getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

	}
	/**
	 * Reconnect helper equivalent to open with no address.
	 */
	private int connect() {
		return open((String) null);
	}

	/**
	 * Close the active connections
	 */
	private synchronized void closeConnections() {
		// Clears pending received data along with the connection, so unread bytes are lost on
		// reopen or close.
		if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
			SylavexLogger.sylavexLogger.info("[USB THREAD] Closing Connections...");
		}
		readPos = 0;
		byteCount = 0;
		connected = false;
		if (connection != null) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
				SylavexLogger.sylavexLogger.info("[USB THREAD] Closing socket...");
			}
			connection.close();
			connection = null;
		}

	}

	/**
	 * This is used to close the USB connection and stop the thread
	 * 
	 * @return always 1
	 */
	@Override
	public final int close() {
		// Only the current instance clears the static reference, so closing an older client does
		// not drop a newer one.
		if (this == instance) {
			instance = null;
		} else {
			SylavexLogger.sylavexLogger.severe("close() not the good one");
		}
		closeConnections();
		// Try to 'kill' the thread
		try {
			// The run loop checks isInterrupted, so this ends reading; it does not abort a
			// bulkTransfer already in progress.
			interrupt();
		} catch (final Exception e) {
			SylavexLogger.sylavexLogger.severe("close() " + e);
		}

		return 1;
	}

	/**
	 * This method is used to send data over the USB connection, in several
	 * attempts while the device accepts data
	 * 
	 * @param buf
	 *            Contain data to be send
	 * @param n
	 *            the number of bytes to be sent
	 * @return n if all bytes were sent, otherwise the result of the last
	 *         failed transfer
	 */
	@Override
	public final int send(final byte[] buf, final int n) {
		// Total sent so far is bytesSend_last; the loop resumes from that offset.
		int bytesSend = 0;
    	int bytesSend_last = 0;

		do {
			// Timeout grows with the remaining length: 500 ms plus 1 ms per 10 bytes, e.g. 2000
			// bytes left gives 700 ms.
			bytesSend = connection
					.bulkTransfer(outEndpoint, buf, bytesSend_last, n - bytesSend_last, 500+((n - bytesSend_last)/10));
			if (bytesSend > 0) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
					SylavexLogger.sylavexLogger.fine(
							CommUtils.traceFrame(1, buf, 0, bytesSend));
				} else if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
					SylavexLogger.sylavexLogger.info("send() bytes sent :"+ bytesSend);
				}
				bytesSend_last += bytesSend;
			}
			// Checked every pass, so n == 0 returns 0 after one transfer attempt.
			if (bytesSend_last == n) {
				return n;
			}
		} while (bytesSend > 0);

		return bytesSend;
	}

	/**
	 * This method is used to receive data over the USB connection. Read buffer
	 * is wrote in several time to be read in the same order as received
	 * 
	 * @param buf
	 *            : buffer to receive data
	 * @param offset
	 *            : the position of the byte where the copy begins
	 * @param n
	 *            : the maximum number of bytes to be received
	 * @param timeout
	 *            : the time to wait for data
	 * @return the number of bytes received, or 0 if none arrived before the
	 *         timeout
	 */
	@Override
	public final int receive(final byte[] buf, final int offset, final int n,
			final int timeout) {

		final long start = System.currentTimeMillis();
		int len = 0;

		// Clamped to the bytes available, so a call returns at most what is buffered, never
		// waiting to fill n.
		int length = n;

		do {
			try {
				lock.lock();
				if ((byteCount - readPos) > 0) {
					if (length >= (byteCount - readPos)) {
						length = byteCount - readPos;
					}
					System.arraycopy(dataBuffer, readPos, buf, offset, length);
					len = length;
					readPos += len;
					// Reset both indexes once everything is consumed so the reader thread refills
					// from the start of dataBuffer.
					if (readPos == byteCount) {
						readPos = 0;
						byteCount = 0;
					}
					return len;
				}
			} finally {
				lock.unlock();
			}
			// With timeout 0 or less the buffer is checked once without sleeping.
			if (timeout > 0) {
				CommUtils.delay(1);
			}
		} while (!CommUtils.isTimeoutElapsed(start, timeout));

		return 0;
	}

	/**
	 * This method tells whether received data is available
	 * 
	 * @param time
	 *            not used
	 * @return true if data is available, false otherwise or on error
	 */
	@Override
	public final boolean hasData(final int time) {
		int available = 0;
		try {
			lock.lock();
			if ((available = (byteCount - readPos)) > 0) {
				return true;
			}
		} catch (final Exception e) {
			SylavexLogger.sylavexLogger.severe(
					"wait() available error..." + e);
		} finally {
			lock.unlock();
		}

		return false;
	}

	/**
	 * This method is used to discard all unconsumed data
	 * 
	 * @return always 0
	 */
	@Override
	public final int discard() {
		// Runs without the lock, unlike receive and hasData.
		if ((byteCount - readPos) > 0) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
				SylavexLogger.sylavexLogger.warning(
						TAG_PREFIX + "trash() " + (byteCount - readPos));
			}
		}
		byteCount = 0;
		readPos = 0;

		return 0;
	}

	@Override
	public final void run() {
		if (SylavexLogger.sylavexLogger != null && SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
			SylavexLogger.sylavexLogger.info(
					"[USBClient] >> " + TAG_PREFIX
							+ "**************** RUN START ***********************");
		}

		// Reset so connectUsb's wait loop does not see a stale result from an earlier attempt.
		attemptDone = false;
		connected = false;
		try {
			final int packetMaxLen = 32000;

			int len;
			while (!isInterrupted()) {
				if (connection == null) {
					connected = false;
					attemptDone = false;
					connection = usbManager.openDevice(usbDevice);
					if (connection != null) {

						UsbInterface intf = null;
						outEndpoint = null;
						inEndpoint = null;
						
						//test interface 1
						if ((UsbReaderDetector.isVariantA(usbDevice) || ((usbDevice.getVendorId() == 1504 || usbDevice.getVendorId() == 10355) 
							&&
								(usbDevice.getProductId() == 4608 || usbDevice.getProductId() == 12337)))
								&& usbDevice.getInterfaceCount() > 1) {
							// For these devices interface 1 holds the bulk pair with OUT at index
							// 0 and IN at index 1.
							intf = usbDevice.getInterface(1);
							if (intf.getEndpointCount() > 1) {
								outEndpoint = intf.getEndpoint(0);
								inEndpoint = intf.getEndpoint(1);
							}
						}
						//test interface 3
						else if (UsbReaderDetector.isVariantB(usbDevice) && usbDevice.getInterfaceCount() > 3) {
							// Interface 3 has the reverse order: IN at index 0, OUT at index 1.
							intf = usbDevice.getInterface(3);
							if (intf.getEndpointCount() > 1) {
								inEndpoint = intf.getEndpoint(0);
								outEndpoint = intf.getEndpoint(1);
							}
						}
						//test interface 2
						else if (UsbReaderDetector.isVariantD(usbDevice) && usbDevice.getInterfaceCount() > 2) {
							intf = usbDevice.getInterface(2);
							if (intf.getEndpointCount() > 1) {
								UsbEndpoint tmp = intf.getEndpoint(0);

								// Order is not fixed here, so the first endpoint's direction
								// decides which is IN and which is OUT.
								if (tmp.getDirection() == UsbConstants.USB_DIR_IN) {// 128
									inEndpoint = tmp;
									outEndpoint = intf.getEndpoint(1);
								} else if (tmp.getDirection() == UsbConstants.USB_DIR_OUT) {// 0
									outEndpoint = tmp;
									inEndpoint = intf.getEndpoint(1);
								}
							}
						}
						
						//test interface 0
						else if (UsbReaderDetector.isVariantE(usbDevice) && usbDevice.getInterfaceCount() > 0) {
							intf = usbDevice.getInterface(0);
							if (intf.getEndpointCount() > 1) {
								UsbEndpoint tmp = intf.getEndpoint(0);

								if (tmp.getDirection() == UsbConstants.USB_DIR_IN) {// 128
									inEndpoint = tmp;
									outEndpoint = intf.getEndpoint(1);
								} else if (tmp.getDirection() == UsbConstants.USB_DIR_OUT) {// 0
									outEndpoint = tmp;
									inEndpoint = intf.getEndpoint(1);
								}
							}
						}

						// Claiming with force detaches any kernel driver bound to the interface.
						if ((outEndpoint != null) && (inEndpoint != null)
								&& connection.claimInterface(intf, true)) {
							connected = true;
						}
					}
					// Set whether or not openDevice succeeded, releasing connectUsb's wait loop.
					attemptDone = true;
					if (!connected) {
						// A failed attempt stops the thread instead of retrying openDevice.
						interrupt();
					}
				}

				while (!isInterrupted()) {

					if (!connected) {
						break;
					}

					// Request size shrinks as dataBuffer fills: with 31000 bytes pending only 1000
					// are asked for, keeping the copy within the 32000-byte buffer; when full, 0
					// bytes are requested.
					final UsbDeviceConnection conn = connection;
					if (conn == null) {
						break;
					}
					len = conn.bulkTransfer(inEndpoint, readBuffer, 0,
							packetMaxLen - byteCount, 500);

					if (len > 0) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
							SylavexLogger.sylavexLogger.fine(
									CommUtils.traceFrame(0, readBuffer, 0, len));
						} else if (SylavexLogger.sylavexLogger.isLoggable(
								Level.INFO)) {
							SylavexLogger.sylavexLogger.info(
									"recv() bytes received :"+ len);
						}
						try {
							lock.lock();
							System.arraycopy(readBuffer, 0, dataBuffer,
									byteCount, len);
							byteCount += len;
						} finally {
							lock.unlock();
						}
					}
				}
			}
		} catch (final Exception e) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe(
						TAG_PREFIX + ">> Exception: " + e);
				e.printStackTrace();
			}
		}

		// Also runs after an exception, so the device connection is released whenever the thread
		// ends.
		closeConnections();
		attemptDone = true;
		if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
			SylavexLogger.sylavexLogger.info(
					TAG_PREFIX + "**************** RUN END ***********************");
		}
	}
}
