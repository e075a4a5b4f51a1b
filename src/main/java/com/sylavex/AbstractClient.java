/*
 * Runs a framed request and acknowledgment protocol over a reader thread and a writer thread that
 * a subclass creates in run. Incoming frames arrive through onMessageReceived. Single-byte replies
 * go to ackMessages and wake a sender blocked in sendMessage. Longer frames are answered according
 * to state and, once acknowledged, queued in inMessages for receiveMessage. sendMessage holds
 * sendLock for a whole exchange, parks on this object until writeThread exists, then resends up to
 * maxRetries times while waiting on ackLock for a reply. Two monitors are in play: this object
 * guards inMessages and the writer hand-off, and ackLock guards ackMessages.
 */
package com.sylavex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractClient extends Thread {

    /**
     * Milliseconds sendMessage waits for each reply before resending. With maxRetries of 3, an
     * unanswered frame is sent three times and the call gives up after about 9 seconds.
     */
    private static long ackTimeout = 3000L;
    private static long maxRetries = 3L;

    /**
     * Frames that passed the checksum and were answered with ACK_FRAME, taken oldest first by
     * receiveMessage.
     */
    private List<ApduFrame> inMessages = Collections.synchronizedList(new ArrayList<ApduFrame>());
    /**
     * Replies of length 1 or less waiting to be read by sendMessage; filled and notified under
     * ackLock.
     */
    private List<ApduFrame> ackMessages = Collections.synchronizedList(new ArrayList<ApduFrame>());

    private Object ackLock = new Object();
    private final Object sendLock = new Object();
    /**
     * Counts attempts within one sendMessage call; it is reset at the start of each call and only
     * touched while sendLock is held.
     */
    private short retryCount = 0;

    /**
     * Selects how decideAcknowledgment answers frames with a valid checksum; only setState changes
     * it.
     */
    private int state = Flags.DEFAULT;

    protected String deviceName;

    ReadThread readThread;
    WriteThread writeThread;

    UUID serialUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Number of NAKs sent so far in the current ACK_AFTER_TWO_NAKS cycle, from 0 to 2.
     */
    private volatile int ackCounter = 0;
    /**
     * Set by sendMessage when no writer exists yet; the subclass clears it and notifies this
     * object once its threads are started.
     */
    protected volatile boolean sendPending = false;
    public boolean ready = false;
    public boolean connecting = false;
    public String statusText = null;

    Logger logger;
    boolean verbose;

    public AbstractClient(Logger logger, boolean verbose) {
        this.logger = logger;
        this.verbose = verbose;
    }

    private void setState(int i) {
        state = i;
    }

    /**
     * Returns the reply for a received data frame, or null when no reply should be sent. A bad
     * checksum yields NAK_FRAME whatever the state. Under ACK_AFTER_TWO_NAKS the counter goes from
     * 0 to 1 and from 1 to 2 with a NAK each time, then resets from 2 to 0 with an ACK, so one
     * valid frame in three is acknowledged.
     */
    private ApduFrame decideAcknowledgment(ApduFrame frame) {

        if (frame.isChecksumValid()) {

            ApduFrame ack;
            switch (state) {
                case Flags.ACK:
                    ack = ApduFrame.ACK_FRAME;
                    break;
                case Flags.INVALID_ACK:
                    ack = new ApduFrame(false, new int[]{2});
                    break;
                case Flags.NO_ACK:
                    ack = null;
                    break;
                case Flags.ACK_AFTER_TWO_NAKS:
                    if (this.ackCounter == 2) {
                        this.ackCounter = 0;
                        ack = ApduFrame.ACK_FRAME;
                    } else {
                        this.ackCounter++;
                        ack = ApduFrame.NAK_FRAME;
                    }
                    break;
                default:

                    ack = ApduFrame.ACK_FRAME;
                    break;
            }
            return ack;
        } else {
            return ApduFrame.NAK_FRAME;
        }
    }

    /**
     * Blocks on this object until onMessageReceived adds a frame and notifies. A timeout of -1
     * waits without limit, 0 never waits, and any other value waits at most that many
     * milliseconds. Null is returned if the list is still empty afterwards.
     */
    public synchronized final ApduFrame receiveMessage(long timeout) throws InterruptedException {

        if (logger != null && logger.isLoggable(Level.ALL))
            logger.info("[TYClient] >> receivePostMateMessage()... (inMessage size = " + inMessages.size() + ")");

        if (inMessages.isEmpty() && timeout != 0) {
            if (timeout == -1) {
                wait();
            } else {
                wait(timeout);
            }
        }

        if (inMessages.isEmpty()) {

            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info(String.format(Locale.getDefault(), ">>> No message read in the elapsed time of %d ms", timeout));

            return null;
        }

        ApduFrame message = inMessages.remove(0);

        // A null entry is taken as the end of the connection, so the client is closed before null
        // is handed back.
        if (message == null) {
            close();
            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("Detected null message");
        }

        return message;
    }

    /**
     * Only one exchange can run at a time because sendLock is held throughout. Stale replies from
     * an earlier exchange are cleared first so they cannot be taken as this one's answer.
     */
    public final Byte sendMessage(ApduFrame frame) throws IOException, InterruptedException {
        synchronized (sendLock) {
            retryCount = 0;
            ackMessages.clear();

            // Without a writer, the caller parks here until the subclass starts its threads and
            // notifies this object.
            synchronized (this) {
                if (writeThread == null) {
                    sendPending = true;
                    wait();
                }
            }
            writeThread.sendMessage(frame);

            int len = frame.getLength();
            // Single-byte frames such as ACK or NAK are not themselves acknowledged, so nothing is
            // awaited.
            if (len <= 1) {
                return null;
            } else {

                // ackLock is held across the emptiness check and the wait, and onMessageReceived
                // adds replies under the same lock, so a reply cannot slip in unseen between the
                // two; wait releases the lock while sleeping.
                synchronized (this.ackLock) {
                    while (retryCount < maxRetries) {
                        ++retryCount;

                        if (ackMessages.isEmpty()) {
                            ackLock.wait(ackTimeout);
                        }

                        // Only the first queued reply is inspected. A reply other than ACK_FRAME
                        // is dropped and the frame resent while attempts remain; on the last
                        // attempt the reply is kept so it can be returned below.
                        if (!ackMessages.isEmpty()) {
                            ApduFrame reponse = ackMessages.get(0);
                            if (ApduFrame.ACK_FRAME.equals(reponse)) {
                                break;
                            }

                            if (retryCount < maxRetries) {
                                ackMessages.remove(0);
                                writeThread.sendMessage(frame);
                            }
                        } else {
                            // A timeout with no reply also triggers a resend, except on the final
                            // attempt.
                            if (ackMessages.isEmpty() && retryCount < maxRetries) {
                                writeThread.sendMessage(frame);
                            }
                        }
                    }


                    // The first byte of the remaining reply is returned, whether it is an ACK or
                    // not.
                    if (!ackMessages.isEmpty()) {
                        ApduFrame ack = ackMessages.remove(0);

                        if (logger != null && logger.isLoggable(Level.ALL))
                            logger.info("[TYClient] >> Acquitment Message received : " + ack.data[0]);

                        byte b = ack.data[0];
                        // 21 is NAK
                        if (b == 21) {
                            // After a NAK, a follow-up frame is sent and any replies arriving
                            // within 3 seconds are thrown away, so the next exchange starts with
                            // an empty list.
                            writeThread.sendMessage(MessageFactory.nakFollowUp());
                            ackLock.wait(3000L);
                            ackMessages.clear();
                        }

                        return b;
                    } else {
                        if (logger != null && logger.isLoggable(Level.ALL))
                            logger.info("[TYClient] >> No Acquitment received after 3 retries.");
                        return null;
                    }
                }
            }
        }
    }


    public abstract void close();

    /**
     * Called by the subclass for each frame its reader delivers. Longer frames are answered at
     * once through writeThread, so writeThread must already exist.
     */
    protected final void onMessageReceived(ApduFrame frame) throws IOException {

        if (logger != null && logger.isLoggable(Level.ALL)) {
            logger.info("Complete Message Received : " + HexUtil.toHex(frame.data, frame.getLength()));
            logger.info("Complete Message Received : " + ByteUtils.toReadableString(frame.data));
        }

        if (frame.getLength() > 1) {

            ApduFrame acquitment = decideAcknowledgment(frame);

            if (acquitment != null) {
                if (logger != null && logger.isLoggable(Level.ALL))
                    logger.info("[TYClient] >> Sending Acquitment : " + HexUtil.toHex(acquitment.data, acquitment.getLength()));
                writeThread.sendMessage(acquitment);
            } else {
                if (logger != null && logger.isLoggable(Level.ALL))
                    logger.info("[TYClient] >> Discarding Acquitment");
            }


            // This is a reference comparison, so only the shared ACK_FRAME instance lets a frame
            // through. Frames answered with a NAK, with no reply or with the INVALID_ACK frame are
            // dropped even when their checksum is valid.
            if (frame.isChecksumValid() && acquitment == ApduFrame.ACK_FRAME) {
                synchronized (this) {
                    inMessages.add(frame);
                    notify();
                }
            } else {
                if (logger != null && logger.isLoggable(Level.ALL))
                    logger.info("Discarding incorrect Message");
            }

        } else {
            // Replies of length 1 or less are handed to a sender waiting in sendMessage.
            synchronized (this.ackLock) {
                ackMessages.add(frame);
                ackLock.notify();
            }
        }
    }

    @Override
    public abstract void run();
}
