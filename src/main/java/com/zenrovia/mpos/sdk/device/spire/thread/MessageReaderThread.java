/*
 * Parses bytes queued from the dongle into messages and answers them. run calls
 * handleIncomingMessage, which polls one byte per call and recurses until the queue is empty. An
 * STX starts a frame that is read up to ETX plus a one-byte XOR checksum, verified, ACKed and
 * passed to the callback. Single ACK and EOT bytes are forwarded as messages, and a NAK makes the
 * device resend its last message. A bad frame or unknown byte clears the queue and is answered by
 * clearAndNak. Any exception ends the run and goes to errorFromDongle.
 */
package com.zenrovia.mpos.sdk.device.spire.thread;

import com.ixleria.mpos.domain.DongleMessage;
import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;
import com.zenrovia.mpos.sdk.device.spire.SpireDongleDevice;
import com.zenrovia.mpos.sdk.util.Bytes;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class MessageReaderThread extends Thread implements Runnable {

    /**
     * Queue passed in by the constructor's caller. This thread polls from its head, and
     * clearAndNak and close empty it.
     */
    private final Queue<Byte> incomingData;

    private final SpireDongleDevice spireDeviceDongle;

    private static final String TAG = "MessageReaderThread";

    /**
     * Counts failed frames and unknown bytes over the thread's life and is never reset. From the
     * third failure on, every further failure triggers a resend instead of a NAK.
     */
    private int nak = 0;

    public MessageReaderThread(final Queue<Byte> incomingData, final SpireDongleDevice iDynamiqueDongle) {

        this.incomingData = incomingData;
        this.spireDeviceDongle = iDynamiqueDongle;
    }

    /**
     * Returns the bytes after STX up to and including ETX, plus the checksum byte. It returns null
     * when no ETX is queued or no byte follows ETX. In the second case the frame bytes already
     * polled are no longer in the queue.
     */
    private static List<Byte> extractMessage(final Queue<Byte> incomingData) {
        // Message ends with ETX (3) followed by the checksum byte
        if (incomingData.contains((byte) 3)) {

            final List<Byte> dynamiqueMessage = new ArrayList<Byte>();

            // The contains check guarantees an ETX is ahead, so this loop stops on it rather than
            // reaching an empty queue.
            while (incomingData.peek() != (byte) 3) {

                dynamiqueMessage.add(incomingData.poll());
            }

            Byte endByte = incomingData.poll();
            if (endByte != null) {

                dynamiqueMessage.add(endByte);
            } else {
                return null;
            }

            Byte checkSum = incomingData.poll();

            if (checkSum != null) {

                dynamiqueMessage.add(checkSum);

            } else {
                return null;
            }

            return dynamiqueMessage;
        }

        return null;
    }

    /**
     * XORs every byte except the last and compares the result with the last byte. For example,
     * 0x41 0x03 with checksum 0x42 passes, since 0x41 ^ 0x03 = 0x42. On success the ETX is removed
     * too, leaving only the payload; otherwise the result is null.
     */
    public static List<Byte> checkMessage(final List<Byte> message) {

        if (message == null) {
            return null;
        }

        byte lCheck = (byte) 0x00;

        // subList is a view over message, so the removal below also shortens message itself.
        List<Byte> messageContent = message.subList(0, message.size() - 1);

        for (Byte aByte : messageContent) {
            lCheck = (byte) ((lCheck ^ aByte) & 0xFF);
        }

        if (lCheck == message.get(message.size() - 1)) {

            messageContent.remove(messageContent.size() - 1);
            return messageContent;

        } else {

            return null;
        }
    }

    public void run() {

        Log.v(TAG, "handleIncomingMessage start");

        try {
            this.handleIncomingMessage();
        } catch (DongleDeviceException e) {

            Log.e(TAG, "error ! ", e);
            spireDeviceDongle.getCallback().errorFromDongle(e);
        } catch (InterruptedException e) {

            Log.e(TAG, "interrupt error ! ", e);
            spireDeviceDongle.getCallback().errorFromDongle(new DongleDeviceException("Thread interrupt error", e));
        }

        Log.v(TAG, "handleIncomingMessage end");
    }

    public void handleIncomingMessage() throws DongleDeviceException, InterruptedException {

        Byte nextByte = incomingData.poll();
        if (nextByte == null) {
            Log.v(TAG, "no data");
            return;
        }

        switch (nextByte) {
            case 2: // STX
                Log.d(TAG, "received STX");

                // The STX was already consumed by poll, so the frame starts at the first data
                // byte.
                List<Byte> dynamiqueMessage = extractMessage(incomingData);

                dynamiqueMessage = checkMessage(dynamiqueMessage);
                if (dynamiqueMessage != null) {

                    Log.v(TAG, "message check OK. Sending ACK.");

                    // The ACK (6) is sent to the dongle before the payload reaches the callback.
                    spireDeviceDongle.responseDongle((byte) 6);

                    spireDeviceDongle.getCallback().messageFromDongle(new DongleMessage(Bytes.toArray(dynamiqueMessage)));
                } else {

                    clearAndNak();
                }
                // Each case recurses, so one run drains every queued byte, and stack depth grows
                // with the number of bytes handled.
                this.handleIncomingMessage();
                break;
            case 6: // ACK
                Log.d(TAG, "received ACK");

                spireDeviceDongle.getCallback().messageFromDongle(new DongleMessage(Bytes.toArray(nextByte)));
                this.handleIncomingMessage();
                break;
            case 4: // EOT
                Log.d(TAG, "received EOT");

                spireDeviceDongle.getCallback().messageFromDongle(new DongleMessage(Bytes.toArray(nextByte)));
                this.handleIncomingMessage();
                break;
            case 21: // NAK
                Log.d(TAG, "received NAK");

                // A NAK (21) from the dongle makes the device resend the last message it wrote.
                spireDeviceDongle.rewriteLastMessage();
                this.handleIncomingMessage();
                break;
            default:
                clearAndNak();
                Log.v(TAG, "Unknown byte : " + nextByte + " continue ...");
                this.handleIncomingMessage();
                break;
        }

    }

    /**
     * Drops everything still queued. For the first two failures it sends a NAK and blocks for 1000
     * ms; from the third on it asks the device to resend its last message instead.
     */
    private void clearAndNak() throws DongleDeviceException, InterruptedException {

        nak++;
        incomingData.clear();
        Log.v(TAG, "message check Fail. Sending NAK.");

        if (nak < 3) {

            spireDeviceDongle.responseDongle((byte) 21);

            Thread.sleep(1000);

        } else {

            Log.v(TAG, "Too much NAK. Resend message !");
            spireDeviceDongle.rewriteLastMessage();
        }
    }

    /**
     * Only empties the shared queue; it does not interrupt or stop the thread.
     */
    public void close() {
        incomingData.clear();
    }

}
