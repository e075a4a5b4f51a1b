/*
 * Drives one UsbSerialDriver from a single loop. Any thread can queue bytes with writeAsync, and
 * each pass of run sends the whole queue in one driver write, then does one read into a 4096-byte
 * buffer and gives any bytes to the listener. The state field is guarded by the object's monitor:
 * stop ends the loop after the current pass, and any exception ends it through onRunError.
 */
package com.bixolon.usbserial.util;

import com.bixolon.usbserial.driver.UsbSerialDriver;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Runs the reads and writes of a serial driver on one thread (submit it to an executor): queued
 * writes go out first, then whatever the device sent is handed to the listener.
 */
public class SerialInputOutputManager implements Runnable {

	/**
	 * Bounds each read, so when nothing arrives the loop checks its state again about every 200
	 * ms.
	 */
	private static final int READ_WAIT_MILLIS = 200;
	private static final int BUFFER_SIZE = 4096;

	public interface Listener {
		void onNewData(byte[] data);

		void onRunError(Exception e);
	}

	private enum State {
		STOPPED, RUNNING, STOPPING
	}

	private final UsbSerialDriver mDriver;
	private final Listener mListener;
	private final ByteBuffer mReadBuffer = ByteBuffer.allocate(BUFFER_SIZE);
	private final ByteBuffer mWriteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
	private State mState = State.STOPPED;

	public SerialInputOutputManager(UsbSerialDriver driver, Listener listener) {
		mDriver = driver;
		mListener = listener;
	}

	/** Queues data to write; it goes out on the manager's thread. */
	public void writeAsync(byte[] data) {
		synchronized (mWriteBuffer) {
			// The queue is capped by the 4096-byte buffer. For example, with 4000 bytes queued, a
			// 100-byte call throws and none of its bytes are queued.
			if (mWriteBuffer.remaining() < data.length) {
				throw new IllegalStateException("Write buffer full");
			}
			mWriteBuffer.put(data);
		}
	}

	public synchronized void stop() {
		// Only RUNNING moves to STOPPING. run sees it at its next check and sets STOPPED itself,
		// so the same manager can then be run again.
		if (mState == State.RUNNING) {
			mState = State.STOPPING;
		}
	}

	private synchronized State getState() {
		return mState;
	}

	@Override
	public void run() {
		synchronized (this) {
			if (mState != State.STOPPED) {
				throw new IllegalStateException("Already running");
			}
			mState = State.RUNNING;
		}
		try {
			while (getState() == State.RUNNING) {
				step();
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onRunError(e);
			}
		} finally {
			synchronized (this) {
				mState = State.STOPPED;
			}
		}
	}

	private void step() throws IOException {
		byte[] outgoing = null;
		synchronized (mWriteBuffer) {
			// position is the count of queued bytes. rewind and clear reset it to 0 under the
			// lock, so writeAsync can refill while the bytes are sent.
			if (mWriteBuffer.position() > 0) {
				outgoing = new byte[mWriteBuffer.position()];
				mWriteBuffer.rewind();
				mWriteBuffer.get(outgoing, 0, outgoing.length);
				mWriteBuffer.clear();
			}
		}
		if (outgoing != null) {
			mDriver.write(outgoing, READ_WAIT_MILLIS);
		}
		int len = mDriver.read(mReadBuffer.array(), READ_WAIT_MILLIS);
		if (len > 0 && mListener != null) {
			byte[] data = new byte[len];
			System.arraycopy(mReadBuffer.array(), 0, data, 0, len);
			mListener.onNewData(data);
		}
	}
}
