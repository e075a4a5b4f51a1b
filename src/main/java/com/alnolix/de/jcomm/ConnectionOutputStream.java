package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.LogUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * This class represents an output stream of bytes. Bytes are written to a
 * {@link com.alnolix.de.jcomm.Connection} specified on construction. <p>After
 * {@link #close()}, any write attempts will throw an IOException.
 * @see java.io.OutputStream
 */
public class ConnectionOutputStream extends OutputStream {
    /**
     * The Classname for logging.
     */
    private static final String className = "ConnectionOutputStream";

    /**
     * The underlying Connection. Check for null!
     */
    private Connection connection_;

    /**
     * Set, if the Stream has reached EOF.
     */
    private boolean eof_;

    /**
     * The logger used.
     */
    private Logger logger_;

    /**
     * Creates a {@link ConnectionOutputStream} writing to the specified {@link
     * com.alnolix.de.jcomm.Connection}.
     * @param connection the underlying Connection, <code>null</code> allowed
     * @param logger the logger used (or <code>null</code>)
     */
    public ConnectionOutputStream(Connection connection, Logger logger) {
        initFields();
        setConnection(connection);
        setLogger(logger);
    }

    /**
     * Creates a {@link ConnectionOutputStream} writing to the specified {@link
     * com.alnolix.de.jcomm.Connection}.
     * @param connection the underlying Connection, <code>null</code> allowed
     */
    public ConnectionOutputStream(Connection connection) {
        this(connection, Logger.getLogger("com.alnolix.de.jcomm.cos"));
    }

    /**
     * Marks the stream as at EOF and detaches the Connection. A closed stream cannot be
     * reopened.
     * @throws IOException on I/O errors
     */
    public void close() throws java.io.IOException {
        setEof(true);
        setConnection(null);
    }

    /**
     * Writes one byte to the output stream. My be blocking, depending on the underlying
     * {@link Connection} implementation.
     * @throws IOException if the underlying Connection is closed
     * @throws IOException on I/O errors
     */
    public void write(int b) throws java.io.IOException {
        write(new byte[] { (byte) (0xff & b) }, 0, 1);
    }

    /**
     * Invokes {@link #write(byte[], int, int)} with parameters 0 and
     * <code>b.length</code>.
     * @throws IndexOutOfBoundsException if <code>(offset +
     * length) > b.length</code> or
     * <code>(offset < 0) || (length < 0)</code>
     * @see #write(byte[], int, int)
     */
    public void write(byte[] b) throws java.io.IOException {
        this.write(b, 0, b.length);
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array starting at offset
     * <code>off</code> to this output stream. This method blocks until all the bytes are
     * written to the underlying {@link Connection}, or if an I/O error occurs.
     * @throws IndexOutOfBoundsException if <code>(offset + length) > b.length</code> or
     *         <code>(offset < 0) || (length < 0)</code>
     * @throws IOException if this Stream was closed prior to invocation
     * @throws IOException if the Connection was closed while sending
     * @throws IOException on I/O errors
     */
    public void write(byte[] b, int off, int len) throws java.io.IOException {
        Logger logger = getLogger();
        if (off + len > b.length || off < 0 || len < 0) {
            IndexOutOfBoundsException ex = new IndexOutOfBoundsException("offset=" + off
                    + ", length=" + len + ", b.len =" + b.length + ", byte[]=" + b);
            LogUtil.throwing(logger, className, "write", ex);
            throw ex;
        }
        if (getEof()) {
            // if we were closed prior to invocation, refuse to write
            throw new java.io.EOFException("Connection is closed.");
        }
        if (len > 0) {
            byte[] buf;
            if (off != 0 || len != b.length) {
                buf = new byte[len];
                System.arraycopy(b, off, buf, 0, len);
            } else {
                // no buffer copy needed
                buf = b;
            }
            // send buffer
            int written;
            try {
                written = getConnection().write(buf);
            } catch (ConnectionClosedByPeerException ex) {
                // the connection was closed (or broken) while sending
                if (logger != null) {
                    logger.finest(ex.getMessage());
                }
                setEof(true);
                throw new java.io.EOFException("Connection was closed while sending data.");
            } catch (CommException ex) {
                java.io.IOException ioex = new java.io.IOException(ex.toString());
                LogUtil.throwing(getLogger(), className, "read", ioex);
                throw ioex;
            }
            if (written != len) {
                java.io.IOException exc = new java.io.IOException("Wrote only " + written
                        + " of " + len + " bytes!");
                exc.fillInStackTrace();
                LogUtil.throwing(logger, className, "write(b, " + off + "," + len + ")",
                        exc);
                throw exc;
            }
        } // end if length > 0
    }

    /**
     * Performs some field initialization.
     * @see #ConnectionOutputStream(Connection, Logger)
     */
    private void initFields() {
        setConnection(null);
        setEof(false);
        setLogger(null);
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
    public Logger getLogger() {
        return logger_;
    }

}
