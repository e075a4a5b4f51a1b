package com.zenrovia.mpos.sdk.device.spire.thread;

import android.bluetooth.BluetoothSocket;

import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;
import com.zenrovia.mpos.sdk.device.spire.SpireDongleDevice;
import com.zenrovia.mpos.sdk.util.Bytes;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Reads frames from the Bluetooth socket and hands each complete one to
 * SpireDongleDevice.receiveData. It resends the last message when an expected reply does not
 * arrive in time.
 */
public class ConnectionThread extends Thread {

    private static final String TAG = "ConnectionThread";

    private SpireDongleDevice dongleDevice;

    private BluetoothSocket mmSocket;

    private OutputStream mmOutStream;

    private BufferedReader inputReader;

    private boolean running = false;

    private boolean dongleMustRespond = false;

    private long waitTime = 0;

    private long resendWaitTime = 0;

    public ConnectionThread(SpireDongleDevice dongleDevice, BluetoothSocket socket) {

        this.dongleDevice = dongleDevice;

        this.mmSocket = socket;

        // running becomes true only when both streams were obtained.
        try {
            inputReader = new BufferedReader(new InputStreamReader(this.mmSocket.getInputStream()));

            mmOutStream = this.mmSocket.getOutputStream();

            running = true;
        } catch (IOException e) {
            Log.e(TAG, "Create connection thread ", e);
        }

    }

    public void run() {
        int count = 0;
        int read = 0;
        // One frame is gathered at a time, at most 2048 chars. count is the fill level across
        // partial reads and goes back to 0 after each delivered message.
        final char[] buffer = new char[2048];

        try {
            // Must skip all previous data received if new connection is established
            inputReader.skip(mmSocket.getInputStream().available());
        } catch (IOException e) {
            Log.e(TAG, "Failed to skip data on new connection thread start ", e);
        }

        try {
            waitTime = 0;

            while (running && inputReader != null) {
                if (inputReader.ready()) {
                    // Read the stream
                    read = inputReader.read(buffer, count, 2048 - count);

                    if (read == -1) { // No more data
                        continue;
                    }

                    count += read;
                    final byte[] readBuffer = Bytes.asBytes(buffer);

                    // If message does not start with STX byte, we know full message has been read
                    if (buffer[0] != 0x02) {
                        // STX byte not found, return read data
                        byte[] msg = new byte[count];
                        System.arraycopy(readBuffer, 0, msg, 0, count);

                        Log.v(TAG, "Received message from dongle after " + waitTime + " ms : " + Bytes.toBase64(msg));

                        // A delivered message restarts the timeout clock and clears the
                        // pending-reply flag, so no resend fires for it.
                        waitTime = 0;
                        dongleMustRespond = false;

                        // Receive data from dongle
                        dongleDevice.receiveData(msg);
                        count = 0;
                    }
                    else { // readBuffer is starting with STX char, check if we read the full message ...
                        // Check if message is complete ...
                        if (isMessageComplete(readBuffer, count)) {
                            byte[] msg = new byte[count];
                            System.arraycopy(readBuffer, 0, msg, 0, count);

                            Log.v(TAG, "Received complete message from dongle after " + waitTime + " ms " + Bytes.toBase64(msg));

                            waitTime = 0;
                            dongleMustRespond = false;

                            // Receive data from dongle
                            dongleDevice.receiveData(msg);
                            count = 0;
                        }
                        else { // Wait until stream is full ...
                            Log.v(TAG, "Wait more cause message received from dongle is'nt full yet");

                            // Each incomplete pass adds 20 ms, so the logged wait approximates the
                            // time since the last reset.
                            waitTime += 20;
                            Thread.sleep(20);
                        }
                    }
                } else {
                    // After a write that expects a reply, waitTime grows 20 ms per idle poll. Past
                    // 5000 ms (about 250 polls) the last message is resent and the resend clock restarts.
                    // A failed resend is reported through the callback and the loop keeps running.
                    if (dongleMustRespond && resendWaitTime > 5000) {
                        resendWaitTime = 0;

                        try {
                            dongleDevice.rewriteLastMessage(); // Resend message
                        } catch (DongleDeviceException e) {
                            Log.e(TAG, "Resend from read timeout Error !");

                            dongleDevice.getCallback().errorFromDongle(
                                    new DongleDeviceException("CardReader response timeout", e));
                        }
                    } else if (dongleMustRespond && waitTime > 55000) { // Long wait
                        Log.e(TAG, "long timeout !");

                        waitTime = 0;

                        dongleDevice.getCallback().errorFromDongle(
                                new DongleDeviceException("CardReader long wait timeout"));
                    } else { // Wait until read timeout
                        Thread.sleep(20);
                        waitTime += 20;
                        resendWaitTime += 20;
                    }
                }
            }
        } catch (IOException ioe) {
            // A socket error or an interrupt ends the thread after being reported through the
            // callback.
            Log.w(TAG, "IOException Error : " + ioe.getMessage());

            dongleDevice.getCallback().errorFromDongle(
                    new DongleDeviceException("ConnectionThread Socket Error", ioe));
        } catch (InterruptedException e) {
            Log.w(TAG, "InterruptedException Error : " + e.getMessage());

            dongleDevice.getCallback().errorFromDongle(
                    new DongleDeviceException("InterruptedException Thread ", e));
        }

        Log.v(TAG, "terminating ...");
    }

    /**
     * buffer must hold at least one byte, because its first byte decides whether a reply is
     * expected.
     */
    public void write(byte[] buffer) throws DongleDeviceException {
        try {
            Log.i(TAG, "writing to dongle : " + Bytes.toBase64(buffer));

            mmOutStream.write(buffer);
            mmOutStream.flush();

            // ACK (6) and NAK (21) expect no answer from the dongle
            byte firstByte = buffer[0];
            dongleMustRespond = !(firstByte == 6 || firstByte == 21);

            // Restarting the clock here makes the 5000 ms timeout count from this send.
            if (dongleMustRespond) { waitTime = 0; resendWaitTime = 0; }

        } catch (IOException e) {
            Log.e(TAG, "writing to thread", e);

            throw new DongleDeviceException("ConnectionThread display dongle error", e);
        }
    }

    /**
     * Stops the connection thread.
     */
    public void close() {
        // Only clears the flag. The loop exits at its next check, and the socket is not closed
        // here.
        running = false;
    }

    /**
     * Returns true once an ETX (3) appears among the first count bytes. For example, STX 'A' ETX
     * with count 3 gives ndx 2, so the result is true. No byte after ETX is awaited.
     */
    private boolean isMessageComplete(byte[] data, int count) {
        int ndx = -1;
        for (int i = 0; i < count; i++) {
            if (data[i] == 3) { // ETX
                ndx = i;
                break;
            }
        }

        return ndx >= 0 && count >= ndx + 1;
    }
}
