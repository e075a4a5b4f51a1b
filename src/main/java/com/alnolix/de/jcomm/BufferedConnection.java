package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Logger;

/**
 * <code>BufferedConnection</code> decorates a {@link Connection Connection} object 
 * to enable buffered read/write.<br> 
 * Written data is collected in a memory buffer and flushed to the decorated connection;<br> 
 * data that could not be written stays in the buffer until the next {@link #flush() flush}.
 * Reads fetch up to the buffer size and keep surplus bytes for later reads.
 */
public class BufferedConnection extends ConnectionDecorator {

    /*
     * Since doWrite may return while data is still in the write buffer,
     * a read should flush the write buffer as well (see flushOnRead_).
     */

    // ---------------------------------------------------------------------
    //  --- M E M B E R S  ----------------------------------------------
    // ---------------------------------------------------------------------


    /**
     * the shortcut to the logger
     */
    protected Logger bLogger_ = Logger
            .getLogger("com.alnolix.de.jcomm.buffered");

    /**
     * true, if writes bypass the write buffer
     */
    protected boolean sync_ = false;

    /**
     * true, if the write buffer is flushed before each read
     */
    protected boolean flushOnRead_ = true;

    /**
     * true, if a read first fetches only the requested bytes
     */
    protected boolean fastRead_ = true;

    /**
     * the size of the temporary read buffer,
     * default are 1 KB (1024 bytes)
     */
    protected int bufferSize_ = 1024;

    /**
     * total read timeout for the additional read that fills the read buffer
     */
    protected long extraTotalReadTimeout_;

    /**
     * byte read timeout for the additional read that fills the read buffer
     */
    protected long extraByteReadTimeout_;

    /**
     * total write timeout used while flushing in doWrite
     */
    protected long extraTotalWriteTimeout_;

    /**
     * byte write timeout used while flushing in doWrite
     */
    protected long extraByteWriteTimeout_;

    /**
     * the read/write buffers and the state of a read side
     * closed by the peer
     */

    protected boolean readClosed_;
    protected String readClosedConnName_;
    protected ByteBuffer readBuffer_;
    protected ByteBuffer writeBuffer_;

    // ---------------------------------------------------------------------
    //  --- M E T H O D S  ---------------------------------------------
    // ---------------------------------------------------------------------
    /**
     * constructs a new BufferedConnection referencing a given connection
     *
     * @param connectionToUse Connection that will be wrapped by this class
     * @param extraTotalReadTimeout total extra read timeout in milliseconds
     * @param extraByteReadTimeout byte timeout in milliseconds for extra
     * reimbursement read timeouts
     * @param extraTotalWriteTimeout total extra write timeout in milliseconds
     * @param extraByteWriteTimeout byte timeout in milliseconds for extra
     * reimbursement write timeouts
     * @throws CommException
     */
    public BufferedConnection(Connection connectionToUse,
            long extraTotalReadTimeout, long extraByteReadTimeout,
            long extraTotalWriteTimeout, long extraByteWriteTimeout) throws CommException {
        super(connectionToUse);
        extraTotalReadTimeout_ = extraTotalReadTimeout;
        extraByteReadTimeout_ = extraByteReadTimeout;
        extraTotalWriteTimeout_ = extraTotalWriteTimeout;
        extraByteWriteTimeout_ = extraByteWriteTimeout;
        readClosed_ = false;
        readBuffer_ = new ByteBuffer();
        writeBuffer_ = new ByteBuffer();
        decoratorName_ = "BufferedConnection (" + getConnectionName()
                + ")";
        bLogger_.finest(getDecoratorName() + " constructed");
    }

    /**
     * constructs a new BufferedConnection referencing a given connection, no Timeouts
     *
     * @param connectionToUse Connection that will be wrapped by this class
     * @throws CommException
     */
    public BufferedConnection(Connection connectionToUse) throws CommException {
        this(connectionToUse, 0, 0, 0, 0);
    }

    /**
     * Flushes the write buffer and destroys this connection.
     *
     * @throws CommException if an error with the connection occurs
     */
    public void destroy() throws CommException {
        // Buffered bytes are sent once before teardown; bytes the peer does not take are dropped
        // with the buffer.
        flush();
        super.destroy();
    }

    /**
     * set the sync_ param, (de)activates write-buffering
     *
     * @param sync true, if buffering off and all outgoing bytes
     * should be processed over the physical layer
     */
    public synchronized void setSync(boolean sync) throws CommException {
        // Turning sync on first empties the buffer, so buffered bytes are not passed by later
        // direct writes; it throws WriteTimeoutException if bytes remain.
        if (sync) {
            pedanticFlush();
        }
        sync_ = sync;
    }

    /**
     * set the flushOnRead_ param
     *
     * @param flushOnRead true, if a write should flush before read
     */
    public synchronized void setFlushOnRead(boolean flushOnRead) {
        flushOnRead_ = flushOnRead;
    }

    /**
     * set the fastread_ param
     *
     * @param fastread true, if a read first fetches the requested bytes and
     * then fills the buffer using the extra read timeouts
     */
    public synchronized void setFastRead(boolean fastread) {
        fastRead_ = fastread;
    }

    /**
     * sets the internal buffersize_
     *
     * @param s the new bufferSize_ value
     */
    public synchronized void setBufferSize(int s) {

        bufferSize_ = s;
    }

    public synchronized void setExtraReadTimeouts(long totalReadTimeout,
            long byteReadTimeout) {
        extraTotalReadTimeout_ = totalReadTimeout;
        extraByteReadTimeout_ = byteReadTimeout;
    }

    public synchronized void setExtraWriteTimeouts(long totalWriteTimeout,
            long byteWriteTimeout) {
        extraTotalWriteTimeout_ = totalWriteTimeout;
        extraByteWriteTimeout_ = byteWriteTimeout;
    }

    /**
     * this function  should write/queue/physically send
     * the content of s.
     * @param s buffer containing the data to be written
     * @throws com.alnolix.de.jcomm.CommException
     * @return the number of bytes written
     */
    protected synchronized int doWrite(byte[] s) throws CommException {
        // In sync mode any leftover buffer is forced out first to keep byte order, then s goes
        // straight through.
        if (sync_) {
            pedanticFlush();
            bLogger_.finest("sync'd write, calling doWrite");
            return super.doWrite(s);
        }

        writeBuffer_.append(s);
        // set extended timeouts
        long totalWriteTimeout = getTotalWriteTimeout();
        long byteWriteTimeout = getByteWriteTimeout();

        // The flush runs under the extra write timeouts; the caller's timeouts are put back
        // afterwards.
        setWriteTimeouts(extraTotalWriteTimeout_, extraByteWriteTimeout_);
        flush();
        setWriteTimeouts(totalWriteTimeout, byteWriteTimeout);
        if (writeBuffer_.getLength() != 0) {
            bLogger_.fine("doWrite: still "
                    + writeBuffer_.getLength() + " bytes in buffer");
        }
        // Reports all of s as written even when part of it is still queued in writeBuffer_.
        return s.length;
    }

    /**
     * read data from the underlying connection
     *
     * @param inbuf buffer to fill
     * @param len requested count of bytes to fill
     * @return readed bytes
     */
    protected synchronized int doRead(byte[] inbuf, int len) throws CommException {
        // purge output Buffer
        if (flushOnRead_) {
            long totalWriteTimeout = getTotalWriteTimeout();
            long byteWriteTimeout = getByteWriteTimeout();

            // Zero timeouts during this flush, so a read is not held back by a slow write; bytes
            // not taken stay queued.
            setWriteTimeouts(0, 0);
            flush();
            setWriteTimeouts(totalWriteTimeout, byteWriteTimeout);
        }
        int returnedBytes = 0;
        // get out, if the buffermemory has enough data
        if (readBuffer_.getLength() >= len) {
            bLogger_.finest("returning "
                    + len + " bytes from buffer ("
                    + (readBuffer_.getLength() - len)
                    + " bytes left)");
            System.arraycopy(readBuffer_.getArray(), 0, inbuf, 0, len);
            // remove the readed source bytes
            readBuffer_ = new ByteBuffer(
                    readBuffer_.getArray(), len, readBuffer_.getLength() - len);
            returnedBytes = len;
        } else {
            int bufferSize = bufferSize_;

            // A request larger than bufferSize_ grows it for good, so every later read allocates
            // the larger array.
            if (bufferSize < len) {
                bLogger_.finest("more that bufferSize_ bytes requested, enlarging "
                        + "temp buffer from "
                        + bufferSize
                        + " bytes to "
                        + len
                        + " bytes  (next operations cannot be "
                        + " performant)");
                bufferSize_ = len;
                bufferSize = bufferSize_;
            }
            bLogger_.finest("trying to fill buffer");
            int fetchedBytes;
            byte[] buf = new byte[bufferSize];
            if (fastRead_) {
                int read;
                // all available data below
                if (bufferSize < len) {
                    read = bufferSize;
                } else {
                    read = len;
                }
                // now, read this amount till timeout
                fetchedBytes = doPhysicalRead(buf, 0, read);
                // Only a full read of the requested amount suggests more data waits, so the buffer
                // is then topped up under the extra read timeouts.
                if (fetchedBytes == read) {
                    // set extended timeouts
                    long totalReadTimeout = getTotalReadTimeout();
                    long byteReadTimeout = getByteReadTimeout();

                    setReadTimeouts(extraTotalReadTimeout_,
                            extraByteReadTimeout_);
                    // how ever, do we have additional infos
                    try {
                        fetchedBytes +=
                                doPhysicalRead(buf, fetchedBytes, bufferSize - fetchedBytes);
                    } catch (ConnectionClosedByPeerException ex) {
                        if (fetchedBytes == 0) {
                            throw ex;
                        }
                        readClosedConnName_ = ex.getConnectionName();
                        bLogger_.fine("ConnectionClosedByPeerException but fetched data!" + ex);
                        // will be thrown next time when buffer empty
                        readClosed_ = true;
                    }
                    setReadTimeouts(totalReadTimeout, byteReadTimeout);
                    bLogger_.finest("read additionally "
                            + (fetchedBytes - read)
                            + " bytes with extra timeout");
                    if (fetchedBytes == read) {
                        bLogger_.finest("no additional data read. The operation reduced performance!");
                    }
                }
            } else {
                // take every datastream
                fetchedBytes = doPhysicalRead(buf, 0, bufferSize);
                if (fetchedBytes == len) {
                    bLogger_.finest("no additional data read. The operation possibly reduced performance.");
                }

            }
            bLogger_.finest("filling buffer with " + fetchedBytes
                    + " bytes");
            readBuffer_.append(buf, 0, fetchedBytes);
            // take only the amount, requested by the app,
            // the rest must stay in the buffer
            returnedBytes = readBuffer_.getLength();
            if (returnedBytes > len) {
                returnedBytes = len;
            }
            bLogger_.finest("returning " + returnedBytes
                    + " bytes data (" + (readBuffer_.getLength() - returnedBytes)
                    + " bytes left in buffer)");

            System.arraycopy(readBuffer_.getArray(), 0, inbuf, 0, returnedBytes);
            // remove the readed source bytes
            readBuffer_ = new ByteBuffer(
                    readBuffer_.getArray(),
                    returnedBytes,
                    readBuffer_.getLength() - returnedBytes);
        }
        return returnedBytes;
    }

    /**
     * does the real reading through the super.doRead
     *
     * @param buf buffer to read data in
     * @param offset offset for writing data inside the target buffer
     * @param len requested count of bytes
     * @return readed count of bytes
     */
    protected synchronized int doPhysicalRead(byte[] buf, int offset, int len) throws CommException {

        // A peer close seen earlier is reported only once all buffered data has been handed out.
        if (readClosed_ && readBuffer_.getLength() == 0) {
            ConnectionClosedByPeerException ex = new ConnectionClosedByPeerException(readClosedConnName_);
            ex.appendInfo("(Exception delayed by BufferedConnection)");
            throw ex;
        }

        try {
            // Reads straight into buf when the whole array is the target; otherwise it goes
            // through a temporary copy at offset.
            if ((offset == 0) && (len == buf.length)) {
                return super.doRead(buf, len);
            } else {
                byte[] bytes = new byte[len];
                int readen = super.doRead(bytes, len);
                System.arraycopy(bytes, 0, buf, offset, readen);
                return readen;
            }
        } catch (ConnectionClosedByPeerException ex) {
            // swallow if we have still data in the read-buffer
            if (readBuffer_.getLength() == 0) {
                throw ex;
            } else {
                readClosedConnName_ = ex.getConnectionName();
                bLogger_.fine("ConnectionClosedByPeerException but buffered data!" + ex);
                // will be thrown next time when buffer empty
                readClosed_ = true;
                return 0;
            }
        }
    }

    /**
     * this function should empty all read- and writebuffers
     * invokes pedanticFlush()
     */
    protected synchronized void doClear() throws CommException {
        // Data is pushed out before clearing, so a failing flush throws before either buffer is
        // emptied.
        pedanticFlush();
        readBuffer_.clear();
        writeBuffer_.clear();
    }

    /**
     * writes the buffered data once to the decorated connection;
     * bytes not written stay in the buffer
     */
    public synchronized void flush() throws CommException {
        if (writeBuffer_.getLength() == 0) {
            bLogger_.finest("flush() called, nothing to do");
            return;
        }

        bLogger_.finest("flush() called, flushing now "
                + writeBuffer_.getLength() + " bytes");

        // A single write attempt; the decorated connection may take only part of the array.
        int flushLen = super.doWrite(
                writeBuffer_.getArray());
        //after flush, remove the written data from the buffer...
        writeBuffer_ = new ByteBuffer(
                writeBuffer_.getArray(),
                flushLen,
                writeBuffer_.getLength() - flushLen);
        bLogger_.finest("written "
                + flushLen
                + " bytes, " + writeBuffer_.getLength()
                + " bytes in buffer");
    }

    /**
     * flushes the write buffer and throws a WriteTimeoutException
     * if it is still not empty afterwards
     *
     */
    public void pedanticFlush() throws CommException {
        if (writeBuffer_.getLength() == 0) {
            bLogger_.finest("pedanticFlush() called, nothing to do");
            return;
        }

        flush(); // try a direct flush
        // Any leftover after one flush counts as a write timeout.
        if (writeBuffer_.getLength() != 0) {
            bLogger_.warning("pedanticFlush(): buffer still not empty");
            throw new WriteTimeoutException(getName());
        }
    }

    protected synchronized void doHandleMessage(String command,
            String subcommand, ByteBuffer request, ByteBuffer response)
            throws CommException {

        // The "buffer" command is rejected as unsupported; any other command is ignored.
        if (command.compareToIgnoreCase("buffer") == 0) {

            CommException commException = new CommException(getName());
            commException.appendInfo("handleMessage(\""
                    + command
                    + "\", \""
                    + subcommand
                    + "\", ...): command is invalid (not supported)");

            throw commException;
        }

    }
}
