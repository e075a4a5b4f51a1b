package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class represents an input stream of bytes. Bytes are read from a
 * {@link com.alnolix.de.jcomm.Connection} specified on construction. <p>On EOF,
 * {@link #read()} and {@link #read(byte[], int, int)} return -1 and a subsequent call to
 * {@link #available()} returns 1.
 * @see java.io.InputStream
 */
public class ConnectionInputStream extends InputStream {
    /**
     * The Classname for logging.
     */
    private static final String className = "ConnectionInputStream";

    /**
     * The internal buffer for read characters.
     */
    private byte[] buf_;

    /**
     * The current position in the buffer.
     */
    private int bufPos_;

    /**
     * The chunk size (maximum no. of bytes read by every 'low-level' read).
     */
    private int bufSize_;

    /**
     * The underlying Connection.
     */
    private Connection connection_;

    /**
     * Did we encounter EOF? Attention: this does not(!) mean that buf is empty...
     */
    private boolean eof_;

    /**
     * The logger used.
     */
    private Logger logger_;

    /**
     * Controls the behavior of {@link #read(byte[], int, int)}: if fastRead is enabled,
     * the underlying {@link Connection} is only read when no bytes are buffered;
     * otherwise it is read whenever fewer bytes than requested are buffered.
     * @see #getFastRead()
     * @see #setFastRead(boolean)
     */
    private boolean fastRead_;

    /**
     * Creates a {@link ConnectionInputStream} reading from the specified {@link
     * com.alnolix.de.jcomm.Connection}.
     * @param connection the underlying Connection, <code>null</code> allowed
     * @param logger the logger used (or <code>null</code>)
     */
    public ConnectionInputStream(Connection connection, Logger logger) {
        initFields();
        setConnection(connection);
        setLogger(logger != null ? logger : Logger.getLogger("com.alnolix.de.jcomm.cis"));
    }

    /**
     * Creates a {@link ConnectionInputStream} reading from the specified {@link
     * com.alnolix.de.jcomm.Connection}.
     * @param connection the underlying Connection, <code>null</code> allowed
     */
    public ConnectionInputStream(Connection connection) {
        this(connection, Logger.getLogger("com.alnolix.de.jcomm.cis"));
    }

    /**
     * Returns the number of bytes which can be read from the InputStream without having
     * to read from the underlying Connection. If any bytes are available, the next call
     * to read may not block.
     * <p>If no bytes were read from the underlying Stream and EOF occured, this method
     * returns 1 and read returns -1 (EOF).
     * <p>Before counting the buffered bytes, this implementation polls the underlying
     * Connection for new bytes.
     * @return the no. of bytes in the internal buffer
     * @throws IOException on I/O errors
     */
    public int available() throws java.io.IOException {
        refreshBuf(false);
        int result = myAvailable();
        if (result == 0 && getEof()) {
            /*
             * On EOF, read returns -1. Thus InputStream.read will treat the delivered 1
             * as a single byte. This allows read/available to be called interchangeably
             * until EOF.
             */
            if (getLogger().isLoggable(Level.FINEST)) {
                getLogger().finest("EOF: available() = " + result
                        + ", returning 1 to allow read to return -1 [EOF]");
            }
            result = 1;
        } else {
            if (getLogger().isLoggable(Level.FINEST)) {
                getLogger().finest("available() = " + result + " (in buffer)");
            }
        }
        return result;
    }

    /**
     * Like {@link #available()}, but does not refresh the buffer.
     * @return the number of bytes available in the buffer
     * @throws IOException on I/O errors
     */
    protected int myAvailable() throws java.io.IOException {
        return (this.getBuf() != null && this.getBufPos() < getBuf().length) ? getBuf().length
                - getBufPos() : 0;
    }

    /** Detaches the Connection and marks the stream as at EOF. A closed stream cannot be reopened. */
    public void close() throws java.io.IOException {
        setConnection(null);
        setEof(true);
    }

    /**
     * Reads one byte (blocking) from the inputStream.
     * @return the byte read, or -1 on EOF
     * @throws IOException on I/O errors
     */
    public int read() throws java.io.IOException {
        if (this.getEof() && myAvailable() == 0) {
            return -1;
        } else {
            byte[] b = new byte[1];
            int n = read(b, 0, 1);
            return n == 1 ? b[0] & 0xff : -1;
        }
    }

    /**
     * @param b the array to store the read characters in
     * @throws IndexOutOfBoundsException if <code>(offset + length) &gt; b.length</code> or
     *         <code>(offset &lt; 0) || (length &lt; 0)</code>
     * @throws IOException on I/O errors
     * @see #read(byte[], int, int)
     */
    public int read(byte[] b) throws java.io.IOException {
        return read(b, 0, b.length);
    }

    /**
     * Reads up to length bytes from the InputStream into <code>b[off]</code> onwards.
     * Depending on the <code>fastRead</code> setting, the underlying Connection is read
     * only when the buffer is empty or whenever fewer than length bytes are buffered. You
     * can set fastRead during runtime by {@link #setFastRead(boolean)}. If EOF occurs
     * and no bytes are buffered, this returns -1.
     * @param b the array to store the read characters in
     * @param off the initial offset to store the characters
     * @param len the number of characters to read
     * @return the number of bytes read
     * @throws IndexOutOfBoundsException if <code>(offset + length) &gt; b.length</code> or
     *         <code>(offset &lt; 0) || (length &lt; 0)</code>
     * @throws IOException on I/O errors
     */
    public int read(byte[] b, int off, int len) throws java.io.IOException {
        int n = -1;
        Logger logger = getLogger();
        if ((off < 0) || (len < 0) || (off + len > b.length)) {
            IndexOutOfBoundsException ex = new IndexOutOfBoundsException("offset=" + off
                    + ", length=" + len + ", b.len =" + b.length + ", byte[]=" + b);
            LogUtil.throwing(logger, className, "read", ex);
            throw ex;
        }
        if (this.getEof() && myAvailable() == 0) {
            logger.finest("read --> EOF");
        } else {
            if (len > 0) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Requested read of (" + len + ") bytes... Fast Read Mode ("
                            + getFastRead() + ")");
                }

                // read at least one byte from underlying stream
                int avail = myAvailable();
                if (getFastRead()) {
                    if (avail == 0) {
                        // only read, if nothing is available in our stream
                        logger.fine("No bytes available, refreshing buffer...");
                        int oldChunk = getChunkSize();
                        try {
                            if (oldChunk < len) {
                                logger.fine("Temporarily increasing chunk size ("
                                        + oldChunk + ") to requested number of bytes (" + len
                                        + ")");
                                setChunkSize(len);
                            }
                            refreshBuf(true);
                        } finally {
                            setChunkSize(oldChunk);
                        }
                    }
                } else {
                    if (avail < len) {
                        // only read, if not all bytes are available in our stream
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("(" + avail + ") bytes available < (" + len
                                    + ") bytes requested, refreshing buffer...");
                        }
                        int oldChunk = getChunkSize();
                        try {
                            if (oldChunk < len) {
                                // read into a bigger chunk than normal.
                                logger.fine("Temporarily increasing chunk size ("
                                        + oldChunk + ") to requested number of bytes (" + len
                                        + ")");
                                // this might not work, if len is too big. An exception
                                // may be thrown.
                                setChunkSize(len);
                            }
                            refreshBuf(true);
                        } finally {
                            setChunkSize(oldChunk);
                        }
                    }
                }

                n = Math.min(len, myAvailable());
                if (n == 0 && getEof()) {
                    // if we read nothing and encountered EOF, tell reader
                    n = -1;
                }
                if (n > 0) {
                    System.arraycopy(this.getBuf(), getBufPos(), b, off, n);
                    this.setBufPos(getBufPos() + n);
                }
            } else {
                n = 0;
            }
            if (n == -1) {
                logger.fine("read delivered EOF: " + n + "!");
            } else if (n < 0) {
                logger.severe("read delivered negative number: " + n + "!");
            } else if (n != 0) {
                Level l = (n < len ? Level.FINER : (n == len ? Level.FINEST : Level.SEVERE));
                if (logger.isLoggable(l)) {
                    logger.logp(l, className, "read", "Read " + n + " of " + len
                            + " requested bytes:" + LogUtil.getBinaryToHexDump(b, off, n));
                }
            } // end if n
        }
        return n;
    }

    /**
     * Refreshes the internal buffer by reading 0 or more characters from the stream. If
     * blocking is <code>true</code>, this method waits until at least one new byte
     * arrives.
     * @param blocking should we block on read or poll?
     * @throws IOException on I/O errors
     */
    private void refreshBuf(boolean blocking) throws java.io.IOException {
        if (!getEof()) {
            // use the underlying connection now...
            Connection c = getConnection();
            int n = 0;
            int oldBufSize = getChunkSize();
            byte[] tmpRead = new byte[oldBufSize];
            try {
                if (blocking) {
                    if (getLogger().isLoggable(Level.FINEST)) {
                        getLogger().finest("c.read(tmpRead, " + oldBufSize + ")...");
                    }
                    n = c.read(tmpRead, oldBufSize);
                    if (getLogger().isLoggable(Level.FINER)) {
                        getLogger().finer("c.read() = " + n + " bytes from Connection");
                    }
                } else {
                    if (getLogger().isLoggable(Level.FINEST)) {
                        getLogger()
                                .finest("(poll) c.read(tmpRead, " + oldBufSize + ")...");
                    }
                    // make it a nonblocking poll: zero timeouts
                    n = c.read(tmpRead, oldBufSize, 0L, 0L);
                    if (getLogger().isLoggable(Level.FINER)) {
                        getLogger().finer("(poll) c.read() = " + n + " bytes from Connection");
                    }
                }
            } catch (ConnectionClosedByPeerException ex) {
                getLogger().finest(ex.toString());
                this.setEof(true);
                // n stays zero, outer read delivers EOF
            } catch (com.alnolix.de.jcomm.CommException ex) {
                java.io.IOException ioex = new java.io.IOException(ex.toString());
                LogUtil.throwing(getLogger(), className, "read", ioex);
                throw ioex;
            }
            // append everything we read to our buffer
            if (n > 0) {
                byte[] s = getBuf();
                byte[] d = new byte[s.length + n - getBufPos()];
                System.arraycopy(s, getBufPos(), d, 0, s.length - getBufPos());
                System.arraycopy(tmpRead, 0, d, s.length - getBufPos(), n);
                this.setBuf(d);
                this.setBufPos(0);
            }
        } // if ! eof
    }

    /**
     * Performs some field initialization.
     * @see #ConnectionInputStream(Connection, Logger)
     */
    private void initFields() {
        setBuf(new byte[0]); // initialize buffer
        setBufPos(0);
        setChunkSize(16384); // initial buffer size
        setConnection(null);
        setEof(false);
        setLogger(null);
        setFastRead(true);
    }

    /** Sets the receiving buffer. */
    private void setBuf(byte[] buf) {
        this.buf_ = buf;
    }

    /** Gets the receiving buffer. */
    private byte[] getBuf() {
        return buf_;
    }

    /**
     * Sets the buffer position (next byte to deliver in read). Caution: uses no sanity
     * check.
     */
    private void setBufPos(int bufPos) {
        this.bufPos_ = bufPos;
    }

    /** Gets the buffer position (next byte to deliver in read). */
    private int getBufPos() {
        return bufPos_;
    }

    /**
     * Sets the current buffer size, which influences to maximum no. of bytes which is read
     * by every 'low-level' Connection read.
     * @param bufSize the new buffer size
     * @see #getChunkSize()
     */
    private void setChunkSize(int bufSize) {
        this.bufSize_ = bufSize;
    }

    /**
     * Gets the current buffer size, which influences to maximum no. of bytes which is read
     * by every 'low-level' Connection read.
     * @see #setChunkSize(int)
     */
    private int getChunkSize() {
        return bufSize_;
    }

    /** Sets the connection (may be <code>null</code>). */
    private void setConnection(Connection connection) {
        this.connection_ = connection;
    }

    /** Gets the connection the stream is connected to (may be <code>null</code>). */
    public Connection getConnection() {
        return connection_;
    }

    /** Sets the EOF flag. */
    private void setEof(boolean eof) {
        this.eof_ = eof;
    }

    /** Gets the EOF flag. */
    private boolean getEof() {
        return eof_;
    }

    /** Sets the logger used. */
    private void setLogger(Logger logger) {
        this.logger_ = logger;
    }

    /** Gets the logger used. */
    private Logger getLogger() {
        return logger_;
    }

    /**
     * @see #getFastRead()
     */
    public void setFastRead(boolean fastRead) {
        this.fastRead_ = fastRead;
    }

    /**
     * Controls the behavior of {@link #read(byte[], int, int)}: if fastRead is enabled,
     * the underlying {@link Connection} is only read when no bytes are buffered;
     * otherwise it is read whenever fewer bytes than requested are buffered.
     * @see #setFastRead(boolean)
     */
    public boolean getFastRead() {
        return fastRead_;
    }

}
