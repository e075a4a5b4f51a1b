/*
 * Runs on its own thread, reading chunks from a ByteStream, appending them to a fixed 10240-byte
 * buffer and cutting complete frames off its front into messages, where readMessage picks them up.
 * Leading junk bytes, and unfinished frames that are followed by a new STX, are dropped before
 * extraction. When bytes remain after extraction, a Timer fires ReadTimeoutTask after 500 ms and
 * onTimeout trims the trailing partial frame; each new chunk cancels that timer first. The buffer
 * monitor guards buffer and bufferLength against the timer thread, while this object's monitor
 * pairs the notify after extraction with the wait in readMessage.
 */
package com.sylavex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gathers raw bytes from the stream into whole frames: STX (0x02) up to ETX (0x03) plus one more
 * byte, or a single 0x06, 0x04 or 0x15. Frames are queued for readMessage.
 */
public final class ReadThread extends Thread {

    private static final int BUFFER_SIZE = 10240;

    private static long timerDelayMs = 500L;

    /**
     * Bytes returned by the latest stream.read; values of 0 or less are skipped by run.
     */
    private int readCount;

    /**
     * Scratch array that each read fills before its contents are copied into buffer.
     */
    private byte[] readChunk = new byte[BUFFER_SIZE];
    private byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * Number of valid bytes at the start of buffer; bytes past it are leftovers from earlier
     * shifts.
     */
    private int bufferLength = 0;

    private List<ApduFrame> messages = Collections.synchronizedList(new ArrayList<ApduFrame>());

    private ByteStream stream;

    private Timer timer;
    private Logger logger;

    public ReadThread(ByteStream stream, Logger logger) {
        this.stream = stream;
        this.logger = logger;
    }

    /**
     * Returns the index just after the first ETX found at position 1 or later, provided that index
     * is below endAt; the byte at that index is taken as part of the frame. For 02 41 03 7F with
     * endAt 4, ETX sits at 2 and 3 < 4, so 3 is returned. An ETX whose following byte lies at or
     * past endAt is not accepted.
     */
    private static int findMessageEnd(byte[] buffer, int startFrom, int endAt) {
        if (buffer.length > 1) {
            for (int i = 1; i < buffer.length - 1; i++) {
                //Looking for ETX (0x03)
                if (buffer[i] == 0x03 && i + 1 < endAt) {
                    return i + 1;
                }
            }
        }

        return -1;
    }

    /**
     * Shifts the array left by byteCount and shortens bufferLength by the same amount, dropping
     * the oldest bytes.
     */
    private void discardBytes(int byteCount) {
        for (int i = 0; i < buffer.length - byteCount; i++) {
            buffer[i] = buffer[i + byteCount];
        }

        bufferLength -= byteCount;
    }

    /**
     * Makes room for count more bytes by dropping the oldest ones. With 10000 bytes held and a
     * 500-byte chunk, overflow is 260 and the first 260 bytes go; no more than bufferLength bytes
     * are ever dropped.
     */
    private void ensureCapacity(int count) {
        int overflow = bufferLength + count - buffer.length;
        if (overflow > 0) {
            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("[TYReadThread] >>> Buffer full, discarding " + Math.min(overflow, bufferLength) + " oldest bytes");
            discardBytes(Math.min(overflow, bufferLength));
        }
    }

    /**
     * Copies the frame at the front of buffer, or returns null if it is not complete yet or starts
     * with any other byte. An STX frame runs through the byte after ETX, so 02 41 03 7F yields all
     * four bytes, while 0x06, 0x04 and 0x15 are one-byte frames.
     */
    private byte[] extractMessage(byte[] buffer, int limit) {
        if (buffer == null || buffer.length == 0) {
            return null;
        }

        byte marker = buffer[0];
        switch (marker) {
            case 0x02:
                int endIndex = findMessageEnd(buffer, 0, limit);
                if (endIndex > 0) {
                    return Arrays.copyOfRange(buffer, 0, endIndex + 1);
                }
                break;
            case 0x06:
            case 0x04:
            case 0x15:
                return Arrays.copyOfRange(buffer, 0, 1);
        }
        return null;
    }

    /**
     * Starts a fresh Timer that runs onTimeout after timerDelayMs.
     */
    private void scheduleTimeout() {
        timer = new Timer();
        ReadTimeoutTask timeoutTask = new ReadTimeoutTask(this);
        timer.schedule(timeoutTask, timerDelayMs);
    }

    /**
     * Runs on the Timer thread, so it takes the buffer monitor. It walks back from the end to the
     * last byte that can close a frame and cuts everything after it, except that one byte after an
     * ETX is kept as that frame's trailer. For 02 41 03 7F 02 42 the walk stops with i = 3, so
     * bufferLength becomes 4 and 02 41 03 7F stays.
     */
    final void onTimeout() {
        synchronized (buffer) {
            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("[TYReadThread] >>> No complete message read after 500ms, discarding partial message");

            int i = bufferLength;
            while (i > 0 && buffer[i - 1] != 0x03 &&
                    buffer[i - 1] != 0x06 &&
                    buffer[i - 1] != 0x15 &&
                    buffer[i - 1] != 0x04) {
                i--;
            }

            int received = bufferLength;
            bufferLength = i;
            if (i > 0 && buffer[i - 1] == 3 && i < received) {
                bufferLength = i + 1;

            }
        }
    }

    /**
     * Performs the same steps as one pass of the loop in run: cancel the pending timeout, append
     * readChunk, then extract frames.
     */
    private void processChunk() {

        if (logger != null && logger.isLoggable(Level.ALL))
            logger.info("[TYReadThread] >>> " + String.format(Locale.getDefault(), "Processing Stream (length=%d) ...", readCount));

        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        synchronized (buffer) {
            ensureCapacity(readCount);
            for (int i = 0; i < readCount; i++) {
                buffer[bufferLength + i] = readChunk[i];
            }
            bufferLength += readCount;
            processBuffer();
        }
    }

    /**
     * Synchronized on this object so that notify can wake readMessage; callers already hold the
     * buffer monitor. Each extracted frame is queued and removed from the front before the next
     * one is looked for.
     */
    private synchronized void processBuffer() {
        if (logger != null && logger.isLoggable(Level.ALL))
            logger.info("[TYReadThread] >>> Buffer content : " + HexUtil.toHex(buffer, bufferLength));

        discardInvalidPrefix();
        byte[] result;

        while ((result = extractMessage(buffer, bufferLength)) != null) {
            if (result.length == 1) {
                if (logger != null && logger.isLoggable(Level.ALL))
                    logger.info("[TYReadThread] >>> Received ACK/NACK/EOT : " + result[0]);
            } else {
                if (logger != null && logger.isLoggable(Level.ALL))
                    logger.info("[TYReadThread] >>> Found complete Message");
            }
            messages.add(new ApduFrame(result));

            discardBytes(result.length);
            notify();
        }
        // Leftover bytes mean a partial frame, so a timeout is armed; the next chunk cancels it
        // before appending.
        if (bufferLength > 0) {
            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("[TYReadThread] >>> Incomplete Message, starting Timer B...");
            timer = new Timer();
            timer.schedule(new ReadTimeoutTask(this), timerDelayMs);
        }
    }


    /**
     * First drops leading bytes until the buffer starts with 0x02, 0x06, 0x15 or 0x04. Then, if a
     * frame starts with STX and a later STX appears with no ETX anywhere before it, the unfinished
     * frame is discarded up to that STX. For example, 02 41 02 42 03 7F loses its first two bytes
     * and becomes 02 42 03 7F.
     */
    private void discardInvalidPrefix() {
        if (bufferLength == 0) {
            return;
        }

        while (buffer[0] != 2 &&
                buffer[0] != 6 &&
                buffer[0] != 21 &&
                buffer[0] != 4 &&
                bufferLength > 0) {

            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("[TYReadThread] >>> Found incorrect first byte in buffer, skipping : " + Integer.toHexString(buffer[0]));

            discardBytes(1);
        }

        for (int i = 0; i < bufferLength; i++) {

            if (buffer[0] == 2 &&
                    i > 0 &&
                    buffer[i] == 2 &&
                    buffer[i - 1] != 3) {

                int j;
                for (j = 0; j <= i - 1; j++) {
                    if (buffer[j] == 3) {
                        break;
                    }
                }
                if (j > i - 1) {
                    if (logger != null && logger.isLoggable(Level.ALL))
                        logger.info("[TYReadThread] >>> Found a message Start before message End ! Need to discard this message before timer detected it");

                    // The pending timeout is cancelled because the buffer has already been trimmed
                    // here.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }

                    if (logger != null && logger.isLoggable(Level.ALL))
                        logger.info("[TYReadThread] >>> Shifting by " + i + " bytes");

                    discardBytes(i);
                    return;

                }
            }
        }

    }

    /**
     * Waits on this object for processBuffer or run to queue an entry, then removes the oldest
     * one.
     */
    public synchronized final ApduFrame readMessage() throws InterruptedException {
        if (logger != null && logger.isLoggable(Level.ALL))
            logger.info("readMessage()...");

        if (messages.isEmpty()) {
            wait();
        }
        return !messages.isEmpty() ? messages.remove(0) : null;
    }

    @Override
    public final void run() {
        try {
            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("[THREAD R] ______ RUN START ______");
            while (!isInterrupted()) {
                // For UsbClient this is a bulk transfer with a 500 ms timeout, and a negative
                // result is skipped below.
                readCount = stream.read(readChunk);
                if (readCount <= 0) {
                    continue;
                }

                if (logger != null && logger.isLoggable(Level.ALL))
                    logger.info("[TYReadThread] >>> " + String.format(Locale.getDefault(), "Processing Stream (length=%d) ...", readCount));

                // The pending timeout is cancelled before new bytes are appended, so it cannot
                // trim a frame that this chunk completes.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }

                // The buffer monitor keeps onTimeout from changing bufferLength during the copy
                // and the extraction.
                synchronized (buffer) {
                    ensureCapacity(readCount);
                    for (int i = 0; i < readCount; i++) {
                        buffer[bufferLength + i] = readChunk[i];
                    }
                    bufferLength += readCount;
                    processBuffer();
                }
            }

        } catch (IOException ioexc) {
            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("Closed stream " + ioexc.getMessage());

            synchronized (this) {
                // a null entry tells the reader that the stream was closed
                messages.add(null);
                notify();
            }

        }

        if (logger != null && logger.isLoggable(Level.ALL))
            logger.info("[THREAD R] ______ RUN END ______");
    }
}
