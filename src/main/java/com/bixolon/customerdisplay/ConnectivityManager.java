/*
 * Wraps one USB serial device for output. open() gets a driver from the Android UsbManager, opens
 * it and runs a SerialInputOutputManager on a single background thread. write() queues bytes
 * through that manager, and close() stops the manager before closing the device. The device and
 * manager fields are shared state, so write() works only between a successful open() and close().
 * Data and errors the manager reports go to an empty listener and are dropped.
 */
package com.bixolon.customerdisplay;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.bixolon.usbserial.driver.UsbSerialDriver;
import com.bixolon.usbserial.driver.UsbSerialProber;
import com.bixolon.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class ConnectivityManager {

	private static final String TAG = "ConnectivityManager";
	private static final boolean D = false;

	private UsbManager mUsbManager;
	private UsbSerialDriver mSerialDevice;
	private SerialInputOutputManager mSerialIoManager;

	final private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	final private SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener()
	{

		@Override
		public void onRunError(Exception e) {

		}

		@Override
		public void onNewData(final byte[] data) {

		}
	};

	ConnectivityManager(Context context) {

		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	void close() {

		stopIoManager();
		if (mSerialDevice != null) {
			try {
				mSerialDevice.close();
			} catch (IOException e) {
				// Ignore.
			}
			mSerialDevice = null;
		}
	}

	/**
	 * Returns false when no device is found or opening fails; a half-opened device is closed and
	 * cleared so a later close() has nothing to release.
	 */
	boolean open() {

		mSerialDevice = UsbSerialProber.acquire(mUsbManager);
		if (mSerialDevice == null) return false;

		try {
			mSerialDevice.open();
		} catch (IOException e) {
			Log.e(TAG, "Error setting up device: " + e.getMessage(), e);
			try {
				mSerialDevice.close();
			} catch (IOException e2) {
				// Ignore.
			}
			mSerialDevice = null;
			return false;
		}
		onDeviceStateChange();
		return true;
	}

	private void stopIoManager() {

		if (mSerialIoManager != null) {
			mSerialIoManager.stop();
			mSerialIoManager = null;
		}
	}

	private void startIoManager() {

		if (mSerialDevice != null) {
			mSerialIoManager = new SerialInputOutputManager(mSerialDevice, mListener);
			mExecutor.submit(mSerialIoManager);

			try {
				// Blocks the caller for one second after submitting, so each successful open()
				// takes at least that long.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void onDeviceStateChange() {

		stopIoManager();
		startIoManager();
	}

	void write(final byte[] data) {

		// Throws NullPointerException if open() never succeeded or close() has run, because
		// mSerialIoManager is then null.
		mSerialIoManager.writeAsync(data);
	}
}
