/*
 * Multiplexes several logical device channels over one input/output stream pair, or passes bytes
 * through unchanged when the device does not answer the protocol probe. A background thread
 * started by the constructor copies everything from the input stream into mDataBuffer, and every
 * reader takes bytes from the front of that shared buffer. Channel objects send framed packets
 * (channel, command, 16-bit length, payload) through writePacket and wait in readPacket for the
 * reply whose channel byte has 0x80 toggled. On the way, readPacket passes event packets and
 * printer status bits to listener callbacks, each on a new thread. Request/reply exchanges hold
 * the adapter's monitor so they cannot interleave. Once close or a read failure sets mLastError,
 * the thread's loop ends and any later wait that finds too little data fails.
 */
package com.mirivo.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ProtocolAdapter {
    
    /**
     * Static, so turning on the hex dumps in debug(String, byte[], int, int) affects every adapter
     * in the process.
     */
    private static boolean sDebug = false;
    private static final byte[] EMPTY = new byte[0];
    
    /**
     * These numbers go into the first header byte of each request; the device answers on the same
     * number with bit 0x80 set.
     */
    public static final int CHANNEL_PRINTER             = 0x01;
    public static final int CHANNEL_RFID                = 0x0D;
    public static final int CHANNEL_EMSR                = 0x0F;
    public static final int CHANNEL_UNIVERSAL_READER    = 0x10;
    
    private static final int HEADER_SIZE                = 4;
    private static final int PACKET_SIZE                = 2048;
    /**
     * Largest payload one packet can carry, 2048 - 4 = 2044 bytes; writeToChannel splits writes
     * into chunks of this size.
     */
    private static final int DATA_SIZE                  = PACKET_SIZE - HEADER_SIZE;
    /**
     * Milliseconds readPacket waits for a header and then for the rest of a reply.
     */
    private static final int DEFAULT_TIMEOUT            = 1000;
    
    /**
     * Command codes are sent in the second header byte; in replies that byte carries the status
     * bits below instead.
     */
    private static final int COMMAND_OPEN               = 0x00;
    private static final int COMMAND_CLOSE              = 0x01;
    private static final int COMMAND_SEND               = 0x02;
    private static final int COMMAND_REQUEST            = 0x03;
    private static final int COMMAND_GETSTATUS          = 0x04;
    private static final int COMMAND_SETPORT            = 0x05;
    
    /**
     * Bits tested in the status byte of replies on CHANNEL_PRINTER inside readPacket, and
     * STATUS_FULL in writeToChannel.
     */
    private static final int STATUS_FAILED              = 0x0001;
    private static final int STATUS_FULL                = 0x0002;
    private static final int STATUS_INVALID             = 0x0004;
    private static final int STATUS_LOWBATTERY          = 0x0008;
    private static final int STATUS_OVERHEATED          = 0x0010;
    private static final int STATUS_NOPAPER             = 0x0020;
    
    /**
     * Bits of an event packet's 16-bit length field, which holds the event mask instead of a
     * payload size.
     */
    private static final int EVENT_BARCODE              = 0x0001;
    private static final int EVENT_MSR                  = 0x0002;
    private static final int EVENT_PAPER_IN             = 0x0004;
    private static final int EVENT_PAPER_OUT            = 0x0020;
    private static final int EVENT_ENCRYPTED_MSR        = 0x0010;

    private static final int MAX_PACKET_SIZE            = 2048;

    private InputStream mBaseInputStream;
    private OutputStream mBaseOutputStream;

    private BarcodeListener mBarcodeListener;
    private CardListener mCardListener;
    private PrinterListener mPrinterListener;

    /**
     * Receive buffer filled by the background thread and drained from the front by consume; it
     * also serves as the lock for its own length.
     */
    private byte[] mDataBuffer;
    /**
     * Number of valid bytes at the start of mDataBuffer.
     */
    private int mDataBufferLen;
    
    /**
     * Last states passed to the PrinterListener; a notification fires only when a new value
     * differs, and the stored value changes only while a listener is set.
     */
    private boolean mLastPaperState;
    private boolean mLastBatteryState;
    private boolean mLastThermalHeadState;
    /**
     * First error seen. Once set, the background loop stops, and request and the raw input stream
     * throw it when they find too little data.
     */
    private IOException mLastError;
    
    /**
     * Status byte of the most recent reply that matched the awaited channel; writeToChannel checks
     * its STATUS_FULL bit.
     */
    private int mLastStatus;
    /**
     * Time of the last completed channel read or write; suspendTransmit spaces new exchanges from
     * it.
     */
    private long mLastAccessTime;
    
    /**
     * Result of getProtocolMode at construction; getChannel refuses to create channels when it is
     * false.
     */
    private boolean mProtoEnabled;

    /**
     * Interface definition for receiving notifications from the printer.
     */
    public static interface PrinterListener {
        /**
         * Receives true when a printer reply has the STATUS_LOWBATTERY bit set, false when it is
         * clear, and only when the value changes.
         */
        public void onBatteryStateChanged(boolean ok);
        /**
         * Receives true on an EVENT_PAPER_IN event or a reply with STATUS_NOPAPER set, and false
         * on EVENT_PAPER_OUT or a reply with that bit clear.
         */
        public void onPaperStateChanged(boolean ok);
        /**
         * Receives true when a printer reply has STATUS_OVERHEATED set, false when it is clear,
         * and only on a change.
         */
        public void onThermalHeadStateChanged(boolean ok);
    }
    
    /**
     * Interface definition for receiving notifications from the magnetic card reader.
     */
    public static interface CardListener {
        /**
         * scrambled is false for an EVENT_MSR event and true for an EVENT_ENCRYPTED_MSR event; an
         * event with both bits raises two calls.
         */
        public void onReadCard(boolean scrambled);
    }
    
    /**
     * Interface definition for receiving notifications from the barcode reader.
     */
    public static interface BarcodeListener {
        /**
         * Called on a new thread for each event packet with the EVENT_BARCODE bit; it carries no
         * data.
         */
        public void onReadBarcode();
    }
    
    /**
     * Lightweight handle on one channel number; all of its exchanges lock the enclosing adapter,
     * so they cannot interleave with writeToChannel or readFromChannel.
     */
    public class Channel {
        
        private int mChannel;
        /**
         * While true, the channel input stream reports nothing available and sends no request, so
         * a blocked read keeps waiting until resume.
         */
        private boolean mSuspended;

        /**
         * Disable read from this channel.
         */
        public void suspend() {
            mSuspended = true;
        }
        
        /**
         * Enable read from this channel.
         */
        public void resume() {
            mSuspended = false;
        }
        
        private Channel(int channel) {
            mChannel = channel;
        }
        
        /**
         * Return channel number.
         * @return number
         */
        public int getChannel() {
            return mChannel;
        }
        
        /**
         * Open channel.
         * @throws IOException
         */
        public void open() throws IOException {
            synchronized (ProtocolAdapter.this) {
                writePacket(mChannel, COMMAND_OPEN);
                // The reply payload is dropped; a failed or invalid status on the printer channel
                // still surfaces here as an IOException.
                readPacket(mChannel);
            }
        }
        
        /**
         * Close channel.
         * @throws IOException
         */
        public void close() throws IOException {
            synchronized (ProtocolAdapter.this) {
                writePacket(mChannel, COMMAND_CLOSE);
                readPacket(mChannel);
            }
        }
        
        /**
         * Sets the port mode and address of this channel.
         * @param mode the port mode
         * @param address the port address
         * @throws IOException
         */
        public void setChannel(int mode, int address) throws IOException {
            // Each value is truncated to its low byte, so 0x1FF is sent as 0xFF.
            final byte[] data = new byte[] { (byte)mode, (byte)address };
            synchronized (ProtocolAdapter.this) {
                writePacket(mChannel, COMMAND_SETPORT, data, 0, 2);
                readPacket(mChannel);
            }
        }
        
        /**
         * Sets the LED mode.
         * @param mode the LED mode
         * @throws IOException
         */
        public void setLedMode(int mode) throws IOException {
            synchronized (ProtocolAdapter.this) {
                // Each known mode maps to one command code sent on this channel. For any other
                // mode nothing is sent, yet the readPacket call below still waits for a reply and
                // throws a timeout if none arrives.
                switch (mode) {
                    case 0:
                        writePacket(mChannel, 6);
                        break;
                        
                    case 1:
                        writePacket(mChannel, 5, new byte[] { 1 });
                        break;

                    case 2:
                        writePacket(mChannel, 5);
                        break;

                    default:
                        break;
                }
                
                readPacket(mChannel);
            }
        }
        
        /**
         * Get device status.
         * @return response data
         * @throws IOException
         */
        public byte[] getStatus() throws IOException {
            // Returns the reply payload, which is EMPTY when the reply length is zero.
            synchronized (ProtocolAdapter.this) {
                writePacket(mChannel, COMMAND_GETSTATUS);
                return readPacket(mChannel);
            }
        }
        
        /**
         * Returns input stream.
         * @return the input stream
         */
        public InputStream getInputStream() {
            // Each call creates a new stream with its own buffer, so two streams on one channel
            // pull replies independently.
            return new InputStream() {
                // Sticky error: once a poll fails or the stream is closed, every later available
                // or read throws the same exception.
                private IOException mIOException;
                // Holds one reply; DATA_SIZE is the limit readFromChannel enforces, and a longer
                // reply makes it throw.
                private byte[] mBuffer = new byte[DATA_SIZE];
                private int mOffset = 0;
                private int mLength = 0;
                
                @Override
                public synchronized int available() throws IOException {
                    if (mIOException != null)
                        throw mIOException;
                    
                    // The device is polled only when every byte of the previous reply has been
                    // handed out.
                    if (mLength == 0) {
                        try {
                            mOffset = 0;
                            if (mSuspended) {
                                mLength = 0;
                            }
                            else {
                                // Each poll sends a COMMAND_REQUEST packet and stores whatever
                                // payload the device returns, which may be zero bytes.
                                mLength = readFromChannel(mChannel, mBuffer, 0, mBuffer.length);
                            }
                        }
                        catch (IOException e) {
                            mIOException = e;
                            throw e;
                        }
                    }
                    return mLength;
                }
                
                @Override
                public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
                    // Blocks by polling about every 10 ms, plus the spacing enforced by
                    // suspendTransmit, so a silent channel keeps receiving requests until data
                    // appears.
                    while (available() == 0) {
                        try {
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e) {
                            // Skip this error
                        }
                    }
                    
                    // Partial copies are allowed: with a 100-byte reply and a 30-byte read, 30
                    // bytes are returned, mOffset becomes 30 and 70 bytes remain for the next
                    // call.
                    int n = Math.min(mLength, length);
                    System.arraycopy(mBuffer, mOffset, buffer, offset, n);
                    mOffset += n;
                    mLength -= n;
                    return n;
                }

                @Override
                public synchronized int read(byte[] buffer) throws IOException {
                    return read(buffer, 0, buffer.length);
                }

                @Override
                public synchronized int read() throws IOException {
                    byte[] buffer = new byte[1];
                    read(buffer);
                    // Blocks until a byte arrives and returns it as 0..255; this stream never
                    // returns -1.
                    return buffer[0] & 0xFF;
                }
                
                @Override
                public void close() throws IOException {
                    // Only marks the stream closed and keeps any earlier error; the channel and
                    // the adapter stay open.
                    if (mIOException == null)
                        mIOException = new IOException("The stream is closed");
                }
            };
        }

        /**
         * Returns output stream.
         * @return the output stream
         */
        public OutputStream getOutputStream() {
            return new OutputStream() {
                private IOException mIOException;
                
                @Override
                public void write(byte[] buffer, int offset, int count) throws IOException {
                    // After the first failure or close, every write rethrows the stored exception
                    // without touching the device.
                    if (mIOException != null)
                        throw mIOException;
                    
                    try {
                        // Large writes are split into acknowledged chunks by writeToChannel, so
                        // this call returns only after the device has accepted every byte.
                        writeToChannel(mChannel, buffer, offset, count);
                    }
                    catch (IOException e) {
                        mIOException = e;
                        throw e;
                    }
                }

                @Override
                public void write(byte[] buffer) throws IOException {
                    write(buffer, 0, buffer.length);
                }

                @Override
                public void write(int oneByte) throws IOException {
                    write(new byte[] { (byte)oneByte });
                }
                
                @Override
                public void close() throws IOException {
                    if (mIOException == null)
                        mIOException = new IOException("The stream is closed");
                }
            };
        }
    }

    private InputStream mRawInputStream;
    private OutputStream mRawOutputStream;

    /**
     * Close printer.
     */
    public synchronized void close() {
        // Set before the streams are closed, so the background thread's loop and any polling in
        // request stop instead of waiting on a dead stream.
        mLastError = new IOException("The object is closed");

        try {
            mBaseInputStream.close();
        }
        catch (IOException ex) {
            // Ignore.
        }

        try {
            mBaseOutputStream.close();
        }
        catch (IOException ex) {
            // Ignore.
        }
    }
    
    /**
     * Enables or disables the debug mode.
     * @param debug is true for debug mode
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * Prints a debug message.
     * @param message the message
     */
    private void debug(String message) {
        if (sDebug)
            System.out.println(message);
    }

    /**
     * Prints a debug message with data dump.
     * @param message the message
     * @param buffer the buffer
     * @param offset the offset
     * @param count the bytes count
     */
    private void debug(String message, byte[] buffer, int offset, int count) {
        if (sDebug)
            debug("<ProtocolAdapter> " + message + byteArrayToHexString(buffer, offset, count) + "(" + count + ")");
    }

    /**
     * Returns a hexadecimal string of data within byte array.
     * @param buffer the byte array
     * @param offs the offset
     * @param count the bytes count
     * @return the hexadecimal string
     */
    private final static String byteArrayToHexString(byte[] buffer, int offs, int count) {
        final char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
        // Three characters per byte (two hex digits and a space), so {0x1F, 0xA0} becomes "1F A0
        // ".
        char[] result = new char[count * 3];
        int dst = 0;

        for (int src = 0; src < count; ++src) {
            // v is sign-extended, but masking each shifted value with 0x0F still yields the right
            // digit: 0xA0 is -96, and (-96 >> 4) & 0x0F is 0xA.
            int v = buffer[offs + src];
            result[dst++] = hexArray[(v >> 4) & 0x0F];
            result[dst++] = hexArray[v & 0x0F];
            result[dst++] = ' ';
        }
        return new String(result, 0, dst);
    }

    /**
     * Constructor.
     * @param in the input stream
     * @param out the output stream
     * @throws IOException
     */
    public ProtocolAdapter(InputStream in, OutputStream out) throws IOException {
        if (in == null)
            throw new NullPointerException("The in is null");
        
        if (out == null)
            throw new NullPointerException("The out is null");

        mBaseInputStream = in;
        mBaseOutputStream = out;

        // Room for two full packets, so one packet can sit unread while the next arrives.
        mDataBuffer = new byte[PACKET_SIZE * 2];
        mDataBufferLen = 0;
        mLastPaperState = false;
        mLastBatteryState = false;
        mLastThermalHeadState = false;
        mLastAccessTime = System.currentTimeMillis();

        /* Start the monitoring background thread. */
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] tmpBuffer = new byte[PACKET_SIZE];

                try {
                    for (;;) {
                        if (mLastError != null)
                            break;

                        // Blocks on the underlying stream; read turns end of stream into an
                        // IOException, which ends this loop.
                        int n = read(tmpBuffer, 0, PACKET_SIZE);
                        if (n > 0) {
                            synchronized (mDataBuffer) {
                                // When the buffer is full, bytes beyond the free space are
                                // discarded: with 4000 bytes buffered and 200 read, only 96 are
                                // kept.
                                int l = Math.min(mDataBuffer.length - mDataBufferLen, n);
                                System.arraycopy(tmpBuffer, 0, mDataBuffer, mDataBufferLen, l);
                                mDataBufferLen += l;
                            }
                        }
                        else {
                            try {
                                Thread.sleep(10);
                            }
                            catch (InterruptedException e) {
                            }
                        }
                    }
                }
                catch (IOException e) {
                    if (sDebug)
                        e.printStackTrace();

                    // Keeps the first error, so one set by close is not replaced by the failure
                    // that closing causes.
                    if (mLastError == null)
                        mLastError = e;
                }
            }
        }).start();

        // Runs after the thread starts, because the probe depends on that thread to fill
        // mDataBuffer.
        mProtoEnabled = getProtocolMode();
    }
    
    private void write(final byte[] buffer, int offset, int count) throws IOException {
        mBaseOutputStream.write(buffer, offset, count);
        // Flushed on every call, so each packet reaches the device before readPacket starts
        // waiting for its reply.
        mBaseOutputStream.flush();
        debug(">> ", buffer, offset, count);
    }
    
    private int read(final byte[] buffer, int offset, int count) throws IOException {
        int n = mBaseInputStream.read(buffer, offset, count);
        if (n < 0)
            throw new IOException("The end of the stream is reached");
        // A read reporting more bytes than were requested is treated as a broken stream rather
        // than trusted.
        if (n > count)
            throw new IOException("Invalid stream result " + n);
        if (n > 0)
            debug("<< ", buffer, offset, n);
        return n;
    }
    
    /**
     * Polls every 10 ms until at least count bytes are buffered. Data already present is returned
     * even after an error; otherwise mLastError is thrown first and the timeout second.
     */
    private void request(int count, int timeout) throws IOException {
        long deadline = System.currentTimeMillis() + timeout;
        for (;;) {
            synchronized (mDataBuffer) {
                if (mDataBufferLen >= count) {
                    return;
                }
            }

            if (mLastError != null)
                throw mLastError;

            if (deadline < System.currentTimeMillis()) {
                throw new IOException("Timeout");
            }

            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e) {
            }
        }
    }
    
    /**
     * Drops count bytes from the front and shifts the rest down; with 10 buffered and count 4, the
     * last 6 move to index 0. A count above the buffered length empties the buffer.
     */
    private void consume(int count) {
        synchronized (mDataBuffer) {
            if (count > mDataBufferLen)
                count = mDataBufferLen;
            mDataBufferLen -= count;
            System.arraycopy(mDataBuffer, count, mDataBuffer, 0, mDataBufferLen);
        }
    }
    
    private int pending() {
        synchronized (mDataBuffer) {
            return mDataBufferLen;
        }
    }

    private boolean getProtocolMode() throws IOException {
        debug("Get if printer is into protocol mode");

        // Discards stale input up to 2048 bytes at a time, ending only after a 50 ms pause in
        // which nothing new arrived.
        do {
            consume(PACKET_SIZE);

            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
        while (pending() > 0);

        // Probe: an empty COMMAND_SEND on the printer channel. Any four or more bytes within 500
        // ms give true, and a timeout gives false.
        writePacket(CHANNEL_PRINTER, COMMAND_SEND);
        try {
            request(HEADER_SIZE, 500);
            consume(PACKET_SIZE);
            debug("Protocol mode disabled");
        }
        catch (IOException e) {
            debug("Protocol mode enabled");
            return false;
        }
        
        return true;
    }
    
    private void raiseReadBarcode() {
        // The field is copied once, so the listener called is the one set when the event was seen.
        final BarcodeListener listener = mBarcodeListener;
        if (listener != null) {
            /* Notify in background. */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onReadBarcode();
                }
            }).start();
        }
    }
    
    private void raiseReadCard(boolean scrambled) {
        final CardListener listener = mCardListener;
        if (listener != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onReadCard(scrambled);
                }
            }).start();
        }
    }
    
    private void raiseBatteryStateChanged(boolean ok) {
        final PrinterListener listener = mPrinterListener;
        // The stored state changes only while a listener is set, so a listener set later still
        // hears the first change from the initial false.
        if (listener != null && mLastBatteryState != ok) {
            mLastBatteryState = ok;

            /* Notify in background. */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onBatteryStateChanged(ok);
                }
            }).start();
        }
    }

    private void raisePaperStateChanged(boolean ok) {
        final PrinterListener listener = mPrinterListener;
        if (listener != null && mLastPaperState != ok) {
            mLastPaperState = ok;

            /* Notify in background. */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onPaperStateChanged(ok);
                }
            }).start();
        }
    }

    private void raiseThermalHeadStateChanged(boolean ok) {
        final PrinterListener listener = mPrinterListener;
        if (listener != null && mLastThermalHeadState != ok) {
            mLastThermalHeadState = ok;

            /* Notify in background. */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onThermalHeadStateChanged(ok);
                }
            }).start();
        }
    }
    
    /**
     * Each bit is handled on its own; if both paper bits are set, true and then false are raised,
     * leaving the stored state false.
     */
    private void processEvent(int events) {
        if ((events & EVENT_BARCODE) != 0) {
            raiseReadBarcode();
        }
        
        if ((events & EVENT_MSR) != 0) {
            raiseReadCard(false);
        }
        
        if ((events & EVENT_PAPER_IN) != 0) {
            raisePaperStateChanged(true);
        }
        
        if ((events & EVENT_PAPER_OUT) != 0) {
            raisePaperStateChanged(false);
        }
        
        if ((events & EVENT_ENCRYPTED_MSR) != 0) {
            raiseReadCard(true);
        }
    }
    
    private void suspendTransmit(int duration) {
        // Sleeps for the rest of duration since the last exchange; if the last access was 3 ms ago
        // and duration is 10, it sleeps 7 ms.
        long delay = System.currentTimeMillis() - mLastAccessTime;
        if (delay < duration) {
            try { Thread.sleep(duration - delay); } catch (InterruptedException e) { }
        }
    }
    
    private void writePacket(int channel, int command, byte[] buffer, int offset, int length) throws IOException {
        byte[] lastPacket = new byte[HEADER_SIZE + length];

        lastPacket[0] = (byte)channel;
        lastPacket[1] = (byte)command;
        // Length is stored big-endian in two bytes, so 300 becomes 0x01 0x2C; lengths above 0xFFFF
        // would not fit the header.
        lastPacket[2] = (byte)(length >> 8);
        lastPacket[3] = (byte)(length & 0xFF);

        System.arraycopy(buffer, offset, lastPacket, HEADER_SIZE, length);

        write(lastPacket, 0, lastPacket.length);
    }
    
    private void writePacket(int channel, int command, byte[] buffer) throws IOException {
        writePacket(channel, command, buffer, 0, buffer.length);
    }
    
    private void writePacket(int channel, int command) throws IOException {
        writePacket(channel, command, EMPTY);
    }

    private byte[] readPacket(int channel) throws IOException {
        int replyChannel = 0;
        int replyStatus = 0;
        int replyLength = 0;
        int replyOffset = 0;
        byte[] replyBuffer = null;

        for (;;) {
            /* Skip any intermediate '+' char. */
            while (mDataBufferLen > 0 && mDataBuffer[0] == '+') {
                consume(1);
                continue;
            }

            request(HEADER_SIZE, DEFAULT_TIMEOUT);

            // For example, 0x81 0x00 0x01 0x2C is a reply on channel 1 with status 0 and a
            // 300-byte payload.
            replyChannel = mDataBuffer[0] & 0xFF;
            replyStatus = mDataBuffer[1] & 0xFF;
            replyLength = mDataBuffer[2] & 0xFF;
            replyLength = replyLength << 8;
            replyLength = replyLength | (mDataBuffer[3] & 0xFF);
            replyOffset = 0;
            replyBuffer = EMPTY;

            // Packets without bit 0x80 are events; only their four header bytes are consumed,
            // because the length field is the event mask.
            if ((replyChannel & 0x80) == 0) {
                /* Event packets carry the event mask in the length field. */
                processEvent(replyLength);
                replyLength = 0;
            }
            else if (replyLength > 0) {
                // Waits for the whole packet before copying the payload, which starts right after
                // the header.
                request(replyOffset + HEADER_SIZE + replyLength, DEFAULT_TIMEOUT);

                replyOffset = HEADER_SIZE;
                replyBuffer = new byte[replyLength];
                System.arraycopy(mDataBuffer, replyOffset, replyBuffer, 0, replyLength);
            }

            consume(HEADER_SIZE + replyLength);

            // Replies for other channels, and every event packet, are consumed and skipped; the
            // loop keeps reading until the awaited channel answers or a wait times out.
            if ((replyChannel ^ 0x80) == channel) {
                mLastStatus = replyStatus;

                if ((replyChannel ^ 0x80) == CHANNEL_PRINTER) {
                    // Status is checked only for printer-channel replies; failure and invalid bits
                    // throw before any state notification is raised.
                    if ((replyStatus & STATUS_FAILED) > 0) {
                        throw new IOException("Command failed");
                    }
                    
                    if ((replyStatus & STATUS_INVALID) > 0) {
                        throw new IOException("Invalid command");
                    }
                    
                    if ((replyStatus & STATUS_LOWBATTERY) > 0) {
                        raiseBatteryStateChanged(true);
                    }
                    else {
                        raiseBatteryStateChanged(false);
                    }
                    
                    if ((replyStatus & STATUS_OVERHEATED) > 0) {
                        raiseThermalHeadStateChanged(true);
                    }
                    else {
                        raiseThermalHeadStateChanged(false);
                    }
                    
                    if ((replyStatus & STATUS_NOPAPER) > 0) {
                        raisePaperStateChanged(true);
                    }
                    else {
                        raisePaperStateChanged(false);
                    }
                }

                break;
            }
        }
        return replyBuffer;
    }
    
    private synchronized void writeToChannel(int channel, byte[] buffer, int offset, int count) throws IOException {
        suspendTransmit(10);
        while (count > 0) {
            // For example, 5000 bytes go out as chunks of 2044, 2044 and 912, each acknowledged
            // before the next is sent.
            int chunkSize = count > DATA_SIZE ? DATA_SIZE : count;

            writePacket(channel, COMMAND_SEND, buffer, offset, chunkSize);
            readPacket(channel);
            // When the device reports STATUS_FULL, offset and count stay unchanged, so the same
            // chunk is sent again after a 50 ms pause.
            if ((mLastStatus & STATUS_FULL) != 0) {
                try {
                    Thread.sleep(50);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            else {
                offset += chunkSize;
                count -= chunkSize;
            }
        }
        mLastAccessTime = System.currentTimeMillis();
    }
    
    private synchronized int readFromChannel(int channel, byte[] buffer, int offset, int count) throws IOException {
        suspendTransmit(10);
        writePacket(channel, COMMAND_REQUEST);
        byte[] reply = readPacket(channel);
        // A reply larger than the caller's space throws after it has already been consumed from
        // the receive buffer, so its data is lost.
        if (reply.length > count)
            throw new IOException("Insufficient buffer size");
        mLastAccessTime = System.currentTimeMillis();
        System.arraycopy(reply, 0, buffer, offset, reply.length);
        return reply.length;
    }
    
    public void setBarcodeListener(BarcodeListener listener) {
        mBarcodeListener = listener;
    }
    
    public void setCardListener(CardListener listener) {
        mCardListener = listener;
    }
    
    public void setPrinterListener(PrinterListener listener) {
        mPrinterListener = listener;
    }

    /**
     * Test if protocol mode is enabled or not.
     * @return state
     */
    public boolean isProtocolEnabled() {
        return mProtoEnabled;
    }

    /**
     * Return device channel.
     * @param index is channel number
     * @return channel
     */
    public Channel getChannel(int index) {
        // Channels work only when the constructor's probe returned true.
        if (!isProtocolEnabled()) {
            throw new IllegalAccessError("Protocol mode is not supported");
        }

        // A new handle is created on every call; handles for the same number share nothing but the
        // adapter.
        return new Channel(index);
    }

    /**
     * Return raw input stream.
     * @return attached raw input stream.
     */
    public InputStream getRawInputStream() {
        // Created once per adapter; it reads from mDataBuffer directly, so it competes with
        // readPacket for the same bytes.
        if (mRawInputStream == null) {
            mRawInputStream = new InputStream() {
                @Override
                public int available() throws IOException {
                    if (mLastError != null) {
                        throw mLastError;
                    }
                    // Reports bytes already received by the background thread without touching the
                    // device.
                    return pending();
                }

                @Override
                public int read() throws IOException {
                    byte[] buffer = new byte[1];
                    read(buffer);
                    return (int)buffer[0] & 0xFF;
                }

                @Override
                public int read(byte[] buffer, int offset, int count) throws IOException {
                    // Blocks, polling every 10 ms, until the background thread has buffered some
                    // bytes, and returns at most count of them from the front of mDataBuffer.
                    for (;;) {
                        int n = available();
                        if (n != 0) {
                            n = Math.min(count, n);
                            System.arraycopy(mDataBuffer, 0, buffer, offset, n);
                            consume(n);
                            return n;
                        }

                        if (mLastError != null) {
                            throw mLastError;
                        }

                        try {
                            /* Give us time for accumulating data. */
                            Thread.sleep(10);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public int read(byte[] buffer) throws IOException {
                    return read(buffer, 0, buffer.length);
                }

                @Override
                public void close() throws IOException {
                    // Closes the underlying input stream itself, which ends the background
                    // thread's reads with an error.
                    mBaseInputStream.close();
                }
            };
        }
        return mRawInputStream;
    }

    /**
     * Return raw output stream.
     * @return attached raw output stream.
     */
    public OutputStream getRawOutputStream() {
        if (mRawOutputStream == null) {
            // The base stream is handed out as is, so raw writes bypass packet framing and closing
            // it closes the adapter's output.
            mRawOutputStream = mBaseOutputStream;
        }
        return mRawOutputStream;
    }
}
