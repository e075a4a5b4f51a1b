/*
 * Drives a barcode reader through Honeywell's USB library, with one inner listener handling
 * connection, barcode and image events. Work that needs the device is wrapped in a Runnable and
 * passed to runWhenReady. That method runs it at once when connected, or queues it and starts a
 * connect. The listener drains the queue when the Connected event arrives and clears it on any
 * other state. Incoming barcode bytes are trimmed to their reported length and passed to the
 * registered read callback. The lock object serializes state changes, queue access and callback
 * replacement.
 */
package com.brivetor.device.paypoint2_0;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.brivetor.device.enums.BeepType;
import com.brivetor.device.enums.EloPlatform;
import com.brivetor.device.enums.Status;
import com.brivetor.device.enums.TriggerMode;
import com.brivetor.device.exceptions.UnsupportedPeripheralMethodException;
import com.brivetor.device.peripherals.BarCodeReader;
import com.jalmetro.paypoint.register2.barcodereader.BarcodeReader;

import honeywell.hedc_usb_com.HEDCUsbCom;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class BarCodeReaderImpl implements BarCodeReader {

	private boolean isEnabled = false;
	/**
	 * setEnabled(true) sends PRESENTATION_MODE to SetTriggerMode, and setEnabled(false) sends
	 * TRIGGER_MODE.
	 */
	private static final byte TRIGGER_MODE = 0x00;
	private static final byte PRESENTATION_MODE = 0x03;
	/**
	 * connect moves this from IDLE to CONNECTING. The Connected event moves it to CONNECTED, and
	 * any other state event moves it back to IDLE.
	 */
	private ConnectState connectState = ConnectState.IDLE;
	private HEDCListener hedcListener = new HEDCListener();
	/**
	 * Device work waiting for a connection runs in the order it was queued. A non-connected event
	 * clears the queue without running it.
	 */
	private Queue<Runnable> runOnConnect = new LinkedList<Runnable>();
	private BarCodeReader.BarcodeReadCallback onReadCallback = null;
	private final Object lock = new Object();
	Context mContext;
	private HEDCUsbCom bcrCon;

	private static final String TAG = "BarCodeReaderImpl";
	BarcodeReader barcodeReader;
	private static final int REPLY_BUFSIZE = 512;
	private static final int COMMAND_TIMEOUT = 500;

	private enum ConnectState {
		IDLE, CONNECTING, CONNECTED
	}

	public BarCodeReaderImpl(Context mContext) {
		this.mContext = mContext;
		barcodeReader = new BarcodeReader(mContext);
		// One listener instance serves all three event kinds, so they share this object's state.
		bcrCon = new HEDCUsbCom(mContext, hedcListener, hedcListener,
				hedcListener);
	}

	public void setEnabled(final boolean enabled) {
		debugConnectState("Setting BCR " + (enabled ? "enabled" : "disabled"));

		// Status follows the request at once, even while the mode change is still queued.
		isEnabled = enabled;

		// Build Runnable and eventually connect to device
		runWhenReady(new Runnable() {
			@Override
			public void run() {
				if (enabled) {
					bcrCon.SetTriggerMode(PRESENTATION_MODE);
				} else {
					bcrCon.SetTriggerMode(TRIGGER_MODE);
				}

			}
		});
	}

	/**
	 * The state check and the enqueue happen under the same lock the listener holds while
	 * draining, so a runnable can't be queued just after the drain and left waiting.
	 */
	private void runWhenReady(Runnable runnable) {
		synchronized (lock) {
			// run now if possible, else run later
			if (connectState == ConnectState.CONNECTED) {
				runnable.run();
			} else {
				runOnConnect.offer(runnable);
				// A new connection starts only from IDLE, so more requests made while CONNECTING
				// just join the queue.
				connect();
			}
		}
	}

	private void connect() {
		debugConnectState("Attempting connect");

		if (connectState == ConnectState.IDLE) {
			connectState = ConnectState.CONNECTING;
			// The result arrives later through OnConnectionStateEvent, and the state stays
			// CONNECTING until then.
			bcrCon.connectDevice(mContext);
		}

		debugConnectState("Exiting Connect");
	}

	/**
	 * Only logs. The connection and connectState are left unchanged.
	 */
	private void disconnect() {
		debugConnectState("Disconnect requested, but not disconnecting");
	}

	/**************************************************************
	 * The callback used to handle asynchronous messages from the connected BCR
	 * Specifically, the barcode read data and connect/disconnect events
	 */
	private class HEDCListener implements HEDCUsbCom.OnConnectionStateListener,
			HEDCUsbCom.OnBarcodeListener, HEDCUsbCom.OnImageListener {
		@Override
		public void OnBarcodeData(byte[] barcodeData, int nLength) {
			debugConnectState("Received barcode data");
			if (onReadCallback != null) { // guard against callback being removed
											// after message processed
				byte[] tmpBarcodeData = Arrays.copyOf(barcodeData, nLength);
				onReadCallback.onBarcodeRead(tmpBarcodeData);
			}
		}

		@Override
		public void OnImageData(byte[] imageData, int nLength) {
			// Do nothing. Images are not supported
		}

		@Override
		public void OnConnectionStateEvent(HEDCUsbCom.ConnectionState state) {
			synchronized (lock) {
				if (state == HEDCUsbCom.ConnectionState.Connected) {
					debugConnectState("Received Connect notification");
					// Queued work runs in order while the lock is held, before the state is set to
					// CONNECTED.
					while (!runOnConnect.isEmpty()) {
						Runnable runnable = runOnConnect.poll();
						runnable.run();
					}
					connectState = ConnectState.CONNECTED;

					// Disconnect if the callback was removed while connecting
					if (onReadCallback == null) {
						disconnect();
					}
				} else {
					// Any state other than Connected is treated as a disconnect: the next request
					// reconnects from IDLE, and pending work is dropped.
					debugConnectState("Received Disconnect notification");
					Log.e(TAG, "Received disconnect from Barcode device!");
					connectState = ConnectState.IDLE;
					runOnConnect.clear();
				}

			}
			debugConnectState("Exiting notification");

		}
	}

	@Override
	public Status getStatus() {
		// Reports the last value given to setEnabled, starting as DISABLED, rather than querying
		// the device.
		return isEnabled ? Status.ENABLED : Status.DISABLED;
	}

	@Override
	public String getModelName() {
		return EloPlatform.PAYPOINT_REFRESH.toString();
	}

	@Override
	public String getFirmwareVersion() throws UnsupportedPeripheralMethodException {
		throw new UnsupportedPeripheralMethodException(
				"Firmware Version not available in platform",
				"getFirmwareVersion", "Bar Code Reader");
	}

	@Override
	public void beep(BeepType beepType) {
		return;
	}

	@Override
	public void setKbMode() {
		
		debugConnectState("Setting Keyboard Mode ");
		// This fixed command string is the keyboard-mode request; getBytes encodes it with the
		// platform default charset.
		final String termID = "TERMID124.";
		
			runWhenReady(new Runnable() {
				@Override
				public void run() {
					byte[] btTermID = termID.getBytes();
					
					// Runs only while connected and under the lock, so it skips sendCommand; the
					// reply is discarded.
					sendCommandInternal(btTermID);
					Log.d(TAG, "Sent Change-to-keyboard command");
				}
			});
		
	}
	
	/**
	 * Detects keyboard mode by looking among attached USB devices for one fixed vendor and product
	 * ID pair, not by asking the reader. Returns false when no device matches.
	 */
	public boolean isKbMode() {
		
		//Get a reference to the USB Manager
		UsbManager mManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		
		
		HashMap<String, UsbDevice> deviceList = mManager.getDeviceList(); //and do a get
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		
		while(deviceIterator.hasNext()){
			
			UsbDevice device = deviceIterator.next(); //grab matching device
			 
			if((device.getVendorId() == 0xC2E) && (device.getProductId() == 0xE41)) { //and match VID and PID
				
				Log.d(TAG,"Device in keyboard mode found");
				return true;
				
			}
			
		}
		
		Log.d(TAG, "Device in keyboard mode not found");
		return false;	
		
		
	}

	@Override
	public void setBarcodeReadCallback(BarCodeReader.BarcodeReadCallback callback) {
		synchronized (lock) {
			onReadCallback = callback;
			// A null callback only leads to a log line. A non-null one starts a connection if
			// idle, so barcode events can arrive.
			if (callback == null) {
				disconnect();
			} else {
				connect();
			}
		}
	}

	@Override
	public void setTriggerMode(TriggerMode triggerMode) {
		return;
		
	}

	@Override
	public byte[] sendCommand(byte[] commandBytes) {
		synchronized (lock) {
			byte[] replyData = null;
			// Without a connection nothing is sent or queued and null is returned, unlike
			// setEnabled and setKbMode, which wait for the connection.
			if (connectState == ConnectState.CONNECTED) {
				replyData = sendCommandInternal(commandBytes);
			}

			return replyData;
		}
	}

	private byte[] sendCommandInternal(byte[] commandBytes) {
		byte[] replyData;
		byte[] replyBuffer = new byte[REPLY_BUFSIZE];
		int replyBufferSize = replyBuffer.length;
		int[] actualSize = new int[1];

		// The code treats a zero return as success. actualSize[0] then holds the reply length, so
		// 7 yields a 7-byte copy. Any other return gives null.
		if (bcrCon.SendMenuCommand(commandBytes, commandBytes.length,
				replyBuffer, replyBufferSize, actualSize, COMMAND_TIMEOUT) == 0) {
			replyData = Arrays.copyOf(replyBuffer, actualSize[0]);
		} else {
			replyData = null;
		}
		return replyData;
	}

	private void debugConnectState(String message) {
		// Prefixes the state and whether a read callback is set, e.g. "State: IDLE, CB: F.
		// Attempting connect".
		Log.d(TAG, "State: " + connectState.toString() + ", CB: "
				+ (onReadCallback == null ? "F" : "T") + ".  " + message);
	}

}
