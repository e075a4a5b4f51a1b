package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base class for connections that send and receive byte arrays directly.
 * 
 * <p>
 * The data to be sent are given in an array and the received data are
 * delivered in an array. The logging of the I/O traffic is done here, so concrete
 * implementations only have to provide {@link #doConcreteRead(byte[], int)} and
 * {@link #doConcreteWrite(byte[])}.
 * <p>
 * Concrete implementations pass the read and write timeouts to the constructor
 * of this class, which keeps them.
 */
public abstract class ConcreteConnectionBase extends Connection
{
    /**
     * Total and per-byte read timeouts.
     */
    protected ConnectionTimeouts readTimeouts_;

    /**
     * Total and per-byte write timeouts.
     */
    protected ConnectionTimeouts writeTimeouts_;

    /**
     * Spezielles Logger-Objekt für den IO-Datenverkehr.
     */
    protected Logger ioLogger_;

    /**
     * Indicates whether a read that delivered no data (0 bytes) is logged.
     */
    protected boolean logReadNothing_;

    /**
     * Returns the total read timeout.
     */
    public long getTotalReadTimeout() throws CommException
    {
        return readTimeouts_.getTotalTimeout();
    }

    /**
     * Returns the "interchar" read timeout.
     */
    public long getByteReadTimeout() throws CommException
    {
        return readTimeouts_.getByteTimeout();
    }

    /**
     * Returns the total write timeout.
     */
    public long getTotalWriteTimeout() throws CommException
    {
        return writeTimeouts_.getTotalTimeout();
    }

    /**
     * Returns the "interchar" write timeout.
     */
    public long getByteWriteTimeout() throws CommException
    {
        return writeTimeouts_.getByteTimeout();
    }

    /**
     * Sets the read timeout values.
     */
    public void setReadTimeouts(long totalTimeout, long byteTimeout) throws CommException
    {
        readTimeouts_.setTimeout(totalTimeout, byteTimeout);
    }

    /**
     * Sets the write timeout values.
     */
    public void setWriteTimeouts(long totalTimeout, long byteTimeout) throws CommException
    {
        writeTimeouts_.setTimeout(totalTimeout, byteTimeout);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
    // Kommandos / Commands

    public void handleMessage(String target, String command, ByteBuffer args, ByteBuffer result) throws CommException
    {
        // Only the target "concreteconnection" is handled here, ignoring case; a message for any
        // other target returns without effect and without an exception.
        if (target.compareToIgnoreCase("concreteconnection") == 0)
        {
            if (command.compareToIgnoreCase("log_read_nothing") == 0)
            {
                // A first argument byte that is non-zero turns the logging of empty reads on; a
                // zero first byte turns it off; empty args throw a CommException.
                if (args.getLength() > 0 && args.getArray()[0] != 0)
                {
                    logReadNothing_ = true;
                    ioLogger_.finer(getName() + ": logs if no data read");
                }
                else
                {
                    if (args.getLength() > 0)
                    {
                        logReadNothing_ = false;
                        ioLogger_.finer(getName() + ": DOES NOT log if no data read");
                    }
                    else
                    {
                        CommException e = new CommException(getName());
                        e.appendInfo("handleMessage(\"" + target + "\", \"" + command + "\", ...): no query parameter given");
                        throw e;
                    }
                }
            }
            else // unknown command
            {
                CommException e = new CommException(getName());
                e.appendInfo("handleMessage(\"" + target + "\", \"" + command + "\", ...): command is invalid (not supported)");
                throw e;
            }
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 

    /**
     * For concrete implementations: resets the left total read timeout and
     * returns the read timeouts.
     */
    protected ConnectionTimeouts getReadTimeouts()
    {
        // The left total timeout is reset on every call, so a concrete read that fetches the
        // timeouts starts with the full total budget.
        readTimeouts_.resetLeftTotalTimeout();
        return readTimeouts_;
    }

    /**
     * For concrete implementations: resets the left total write timeout and
     * returns the write timeouts.
     */
    protected ConnectionTimeouts getWriteTimeouts()
    {
        // The left total write timeout is reset on every call, so each concrete write starts with
        // the full total budget.
        writeTimeouts_.resetLeftTotalTimeout();
        return writeTimeouts_;
    }

    /**
     * Writes <code>buffer[]</code> via {@link #doConcreteWrite(byte[])} and logs the
     * attempt and the written bytes.
     */
    protected int doWrite (byte[] buffer) throws CommException
    {
        if (ioLogger_.isLoggable(Level.FINEST))
        {
            // Reading the timeouts here can throw CommException; the check on FINEST keeps that
            // call and the string building out of the normal path.
            String logStr = getName() + ": trying to write "
                            + buffer.length + " Bytes ("
                            + "totalTimeout = " + getTotalWriteTimeout()
                            + ", byteTimeout = " + getByteWriteTimeout()
                            + ")...";
                    
            ioLogger_.finest(logStr);
        }
        
        int bytesWritten = doConcreteWrite(buffer);
        
        // log the written bytes as hex dump
        if ( ioLogger_.isLoggable(Level.FINER) )
        {
            String logStr = getName() + ": wrote "
                            + bytesWritten + "/"
                            + buffer.length + " Bytes"
                            + (bytesWritten > 0 ?
                           (":" + LogUtil.getBinaryToHexDump(buffer, 0, bytesWritten)) :
                           "");
                    
            ioLogger_.finer(logStr);
        }
		
        return bytesWritten;
    }

    /**
     * Implemented in concrete classes.
     * @param destination where the bytes are copied.
     * @param bytesWanted specify the number of bytes to read.
     */
    protected abstract int doConcreteRead(byte[] destination, int bytesWanted) throws CommException;

    /**
     * Implemented in concrete classes.
     * @param buffer the bytes to write.
     * @return the number of bytes written.
     */
    protected abstract int doConcreteWrite(byte[] buffer) throws CommException;

    /**
     * Reads <code>bytesWanted</code> bytes to <code>destination[0..bytesWanted-1]</code>
     * via {@link #doConcreteRead(byte[], int)} and logs the attempt and the bytes read.
     */
    protected int doRead (byte[] destination, int bytesWanted) throws CommException
    {
        int retval = 0;
        // The notice is built before the read so the log shows the undersized buffer even if
        // doConcreteRead then throws.
        String retTrace = (destination.length < bytesWanted) ?
                            "will throw cause buffer.length is only " + destination.length + " bytes; " :
                            "";
        if (ioLogger_.isLoggable(Level.FINEST))
        {
            String logStr = getName() + ": trying to read "
                            + bytesWanted + " Bytes ("
                            + retTrace
                            + "totalTimeout = " + getTotalReadTimeout()
                            + ", byteTimeout = " + getByteReadTimeout()
                            + ")...";
                    
            ioLogger_.finest(logStr);
        }
        retval = doConcreteRead(destination, bytesWanted);
        
        // log the bytes read; a read of 0 bytes only if logReadNothing_ is set
        if ((retval > 0 || isLogReadNothing()) &&
            ioLogger_.isLoggable(Level.FINER))
        {
            String logStr = getName() + ": read "
                            + retval + "/"
                            + bytesWanted + " Bytes"
                            + ((retval > 0) ?
                           (":" + LogUtil.getBinaryToHexDump(destination, 0, retval)) :
                           "");
                    
            ioLogger_.finer(logStr);
        }
		
        return retval;
    } // read(byte[], int)

    /**
     * Reads in chunks of 1024 bytes with 100/100 timeouts until a read returns 0; the earlier
     * timeouts are restored by read(...).
     */
    public void clear() throws CommException
    {
        checkEstablished(); // kann Exception werfen ...

        byte[] bArr = new byte[1024];
        int n;
        do
        {
            n = read(bArr, bArr.length, 100, 100);
            if (n > 0)
            {
                ioLogger_.finer(getName() + ": cleared " + n + " Bytes:" +
                                LogUtil.getBinaryToHexDump(bArr, 0, n));
            }
        }
        while (n > 0);
    } // clear()

    // Konstruktor & Destruktor

    protected ConcreteConnectionBase
    (
        long   readTotalTimeout , long readByteTimeout ,
        long   writeTotalTimeout, long writeByteTimeout,
        String ioLoggerName
    )
    throws CommException
    {
        if (ioLoggerName == null)
        {
            ioLoggerName = "com.alnolix.de.jcomm.io";
        }
        readTimeouts_  = new ConnectionTimeouts(readTotalTimeout, readByteTimeout);
        writeTimeouts_ = new ConnectionTimeouts(writeTotalTimeout, writeByteTimeout);
        ioLogger_      = Logger.getLogger(ioLoggerName);
        // Empty reads are logged by default until a "log_read_nothing" message with a zero byte
        // turns it off.
        logReadNothing_= true;

        String ctrlLoggerName = "com.alnolix.de.jcomm.ctrl";
        Logger logger = Logger.getLogger(ctrlLoggerName);
        logger.finest("ConcreteConnectionBase constructed");
    } // ConcreteConnectionBase(...)

    /**
     * The control log entry is written before super.destroy(), which sets the connection to not
     * established.
     */
    public void destroy() throws CommException
    {
        String ctrlLoggerName = "com.alnolix.de.jcomm.ctrl";
        Logger logger = Logger.getLogger(ctrlLoggerName);
        logger.finest("ConcreteConnectionBase destroyed");

        super.destroy();
    } // destroy()

    protected boolean isLogReadNothing()
    {
        return logReadNothing_;
    }
    
}
