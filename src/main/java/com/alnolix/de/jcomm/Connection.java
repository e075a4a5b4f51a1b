/*
 * Abstract base for byte-stream connections. The public read, write, pedanticRead, pedanticWrite
 * and clear methods first call checkEstablished, so establish must come before any I/O. The
 * overloads that take timeouts save the current values, set the new ones, delegate to the abstract
 * doRead or doWrite, and restore the saved values in a finally block. The pedantic variants turn a
 * short transfer into a read or write timeout exception. All instances share a static
 * InstanceCounter that tracks construction, destruction and finalisation, and each instance holds
 * its own established flag.
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.InstanceCounter;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Logger;

/**
 * Connection base class.
 * <p>
 * This class represents the base class for all connections.<br>
 * Every connection provides reading and writing with total and per-byte
 * timeouts. The rest is for administration and monitoring.
 */
public abstract class Connection
{
    /**
     * Registers this instance with the static counter shared by every Connection subclass before
     * the total is read for the ctrl-logger message.
     */
    protected Connection()
    {
        ic_.constructed();
        String ctrlLoggerName = "com.alnolix.de.jcomm.ctrl";
        Logger ctrlLogger = Logger.getLogger(ctrlLoggerName);
        String msg = "Connection constructed (" + getNonDestroyed() + " total)";
        ctrlLogger.finest(msg);
    }

    /**
     * Clears the established state through setEstablished, so a subclass override runs here too. A
     * CommException from it is only logged as a warning and swallowed. The finally block still
     * records the destruction in the shared counter when any other exception escapes.
     */
    public void destroy () throws CommException
    {
    	try
    	{
    		setEstablished(false);
    	}
    	catch (CommException pe)
    	{  
    		logger_.warning("CommException in setEstablished called by Connection.destroy()" + pe);
    		logger_.warning("CommException: will be ignored!");
    	}
    	finally 
    	{
    ic_.destroyed();

        String ctrlLoggerName = "com.alnolix.de.jcomm.ctrl";
        Logger ctrlLogger = Logger.getLogger(ctrlLoggerName);
        String msg = "Connection destroyed (" + getNonDestroyed() + " total)";
        ctrlLogger.finest(msg);
    }	
    }

    /**
     * Records finalisation separately from destroy, so getNonDestroyed and getNonFinalised can
     * differ, for example for an object destroyed but not yet collected.
     */
    protected void finalize ()
    {
        String ctrlLoggerName = "com.alnolix.de.jcomm.ctrl";
        Logger ctrlLogger = Logger.getLogger(ctrlLoggerName);
        String msg = "Connection finalized";
        ctrlLogger.finest(msg);
    ic_.finalised();
    }

    /**
     * Checks if the connection has been established.
     */
    protected boolean isEstablished() throws CommException
    {
        // Reports only the flag; subclasses may override this protected method to report the real
        // state of their channel.
        return established_;
    }

    /**
     * Sets the "established" state.
     */
    protected void setEstablished(boolean yes) throws CommException
    {
        established_ = yes;
    }

    /**
     * Checks whether the connection is established.
     *
     * @throws CommNotEstablishedException if not established.
     */
    protected void checkEstablished() throws CommException
    {
        // Goes through isEstablished rather than the field, so a subclass override decides whether
        // I/O is allowed; the exception carries getName() as its info.
        if (!isEstablished())
        {
            logger_.finest("throwing CommNotEstablishedException");
            throw new CommNotEstablishedException(getName());
        }
    } // checkEstablished()

    /**
     * Establishes the connection.
     */
    public void establish() throws CommException
    {
        // The base version only sets the flag through setEstablished, so subclasses that override
        // setEstablished also change what establish does.
        setEstablished(true);
    }

    /**
     * Writes the contents of <code>input[]</code> using the current write timeouts.
     *
     * @return the number of bytes written.
     * @throws CommException
     */
    public int write(byte[] input)
    throws CommException
    {
        // Uses whatever write timeouts are currently set; nothing is changed or restored here.
        this.checkEstablished();

        return this.doWrite(input);
    }

    /**
     * Writes with the given timeouts; the previous timeouts are restored afterwards.
     */
    public int write(byte[] buffer, long totalWriteTimeout, long byteWriteTimeout)
    throws CommException
    {
        this.checkEstablished();

        // The current timeouts are captured before being overwritten so the finally block can put
        // them back even when doWrite throws; a failure inside setWriteTimeouts happens before the
        // try and restores nothing.
        long oldTotalWriteTimeout = getTotalWriteTimeout();
        long oldByteWriteTimeout  = getByteWriteTimeout();

        setWriteTimeouts(totalWriteTimeout, byteWriteTimeout);

        int retval = 0;
        try
        {
            retval = this.doWrite(buffer);
        }
        finally
        {
            setWriteTimeouts(oldTotalWriteTimeout, oldByteWriteTimeout);
        }

        return retval;
    }

    /**
     * Changes only the total write timeout for this call and keeps the current per-byte timeout.
     */
    public int write(byte[] buffer, long totalWriteTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalWriteTimeout = getTotalWriteTimeout();
        long oldByteWriteTimeout  = getByteWriteTimeout();

        setWriteTimeouts(totalWriteTimeout, oldByteWriteTimeout);

        int res = 0;
        try
        {
            res = this.doWrite(buffer);
        }
        catch (InvalidTimeoutException ite)
        {
        	// Only an InvalidTimeoutException from doWrite reaches this handler. When the timeout
        	// equals the buffer size, for example a 10-byte buffer passed with totalWriteTimeout
        	// 10, a hint that the length was passed as a timeout is logged and appended before
        	// rethrowing.
        	if (totalWriteTimeout == buffer.length)
        	{
	            logger_.fine("Invalid timeout combination " +
	                         ite);
	            logger_.fine("Accidently (?) the totalTimeout equals buffer.length" + LogUtil.getLineSeparator() +
	                         "  -- Maybe you called write(buf, buf.length)?" + LogUtil.getLineSeparator() +
	                         "     This is incorrect - the second parameter is the total timeout!" + LogUtil.getLineSeparator() +
	                         "     Simply call write(buf) instead.");
	            ite.appendInfo("(totalTimeout == buffer.length: called write(buf, buf.length)? 2nd para is timeout, not length!");
        	}
        	throw ite; // rethrow
        }
        finally
        {
            // The byte timeout passed back is the current one, which this method never changed, so
            // in effect only the total timeout is reverted.
            setWriteTimeouts(oldTotalWriteTimeout, getByteWriteTimeout());
        }

        return res;
    }

    /**
     * @see #write(byte[], long)
     */
    public int write(ByteBuffer buffer, long totalWriteTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalWriteTimeout = getTotalWriteTimeout();
        long oldByteWriteTimeout  = getByteWriteTimeout();

        setWriteTimeouts(totalWriteTimeout, oldByteWriteTimeout);

        int res = 0;
        try
        {
            // Writes the ByteBuffer's backing array as returned by getArray, not a copy trimmed to
            // getLength.
            res = this.doWrite(buffer.getArray());
        }
        catch (InvalidTimeoutException ite)
        {
        	// Same hint as the byte[] overload, but the comparison uses the ByteBuffer's logical
        	// length.
        	if (totalWriteTimeout == buffer.getLength())
        	{
	            logger_.fine("Invalid timeout combination " +
	                         ite);
	            logger_.fine("Accidently (?) the totalTimeout equals buffer.length" + LogUtil.getLineSeparator() +
	                         "  -- Maybe you called write(buf, buf.length)?" + LogUtil.getLineSeparator() +
	                         "     This is incorrect - the second parameter is the total timeout!" + LogUtil.getLineSeparator() +
	                         "     Simply call write(buf) instead.");
	            ite.appendInfo("(totalTimeout == buffer.length: called write(buf, buf.length)? 2nd para is timeout, not length!");
        	}
        	throw ite; // rethrow
        }
        finally
        {
            setWriteTimeouts(oldTotalWriteTimeout, getByteWriteTimeout());
        }

        return res;
    }

    /**
     * @see #write(byte[], long, long)
     */
    public int write(ByteBuffer buffer, long totalWriteTimeout, long byteWriteTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalWriteTimeout = getTotalWriteTimeout();
        long oldByteWriteTimeout  = getByteWriteTimeout();

        setWriteTimeouts(totalWriteTimeout, byteWriteTimeout);

        int retVal = 0;
        try
        {
            // Both timeouts are overridden for this write and both saved values are restored in
            // the finally block below.
            retVal = doWrite(buffer.getArray());
        }
        finally
        {
            setWriteTimeouts(oldTotalWriteTimeout, oldByteWriteTimeout);
        }

        return retVal;
    }

    /**
     * @see #write(byte[])
     */
    public int write(ByteBuffer buffer)
    throws CommException
    {
        this.checkEstablished();
        // Uses the current write timeouts; the returned count may be smaller than the buffer, as
        // only the pedantic variants enforce completeness.
        return doWrite(buffer.getArray());
    }
    
    /**
     * All-or-nothing write with temporary timeouts: doPedanticWrite throws a WriteTimeoutException
     * on a short write, and the finally block restores the old timeouts before it propagates.
     */
    public void pedanticWrite(byte[] buffer, long totalWriteTimeout, long byteWriteTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalWriteTimeout = getTotalWriteTimeout();
        long oldByteWriteTimeout  = getByteWriteTimeout();

        setWriteTimeouts(totalWriteTimeout, byteWriteTimeout);

        try
        {
            doPedanticWrite(buffer);
        }
        finally
        {
            setWriteTimeouts(oldTotalWriteTimeout, oldByteWriteTimeout);
        }
    }

    public void pedanticWrite(byte[] buffer, long totalWriteTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalWriteTimeout = getTotalWriteTimeout();
        long oldByteWriteTimeout = getByteWriteTimeout();

        // Only the total timeout is replaced; the per-byte timeout stays at its current value,
        // which the finally block writes back unchanged.
        setWriteTimeouts(totalWriteTimeout, oldByteWriteTimeout);

        try
        {
            doPedanticWrite(buffer);
        }
        finally
        {
            setWriteTimeouts(oldTotalWriteTimeout, getByteWriteTimeout());
        }
    }

    public void pedanticWrite(byte[] buffer)
    throws CommException
    {
        this.checkEstablished();
        // Uses the current timeouts and throws when fewer than buffer.length bytes get written.
        doPedanticWrite(buffer);
    }

    /**
     * @see #pedanticWrite(byte[], long, long)
     */
    public void pedanticWrite(ByteBuffer buffer, long totalWriteTimeout, long byteWriteTimeout)
    throws CommException
    {
       this.checkEstablished();

       long oldTotalWriteTimeout = getTotalWriteTimeout();
       long oldByteWriteTimeout  = getByteWriteTimeout();

       this.setWriteTimeouts(totalWriteTimeout, byteWriteTimeout);

       try
       {
           // The completeness check in doPedanticWrite compares against the length of the backing
           // array returned by getArray.
           this.doPedanticWrite(buffer.getArray());
       }
       finally
       {
           this.setWriteTimeouts(oldTotalWriteTimeout, oldByteWriteTimeout);
       }
    }

    /**
     * @see #pedanticWrite(byte[])
     */
    public void pedanticWrite (ByteBuffer buffer)
    throws CommException
    {
        checkEstablished();
        doPedanticWrite(buffer.getArray());
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 
    public int read(byte[] output, int outputLength)
    throws CommException
    {
        this.checkEstablished();

        // Returns the count from doRead, which can be less than outputLength; callers needing all
        // bytes should use pedanticRead.
        return this.doRead(output, outputLength);
    }

    /**
     * Reads with the given timeouts; the previous timeouts are restored afterwards.
     */
    public int read(byte[] destination, int bytesWanted,
                    long totalTimeout, long byteTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalTimeout = getTotalReadTimeout();
        long oldByteTimeout = getByteReadTimeout();

        setReadTimeouts(totalTimeout, byteTimeout);

        int retval = 0;
        try
        {
            // The saved read timeouts are restored in finally, so a timeout exception from doRead
            // never leaves this call's values behind.
            retval = this.doRead(destination, bytesWanted);
        }
        finally
        {
            setReadTimeouts(oldTotalTimeout, oldByteTimeout);
        }

        return retval;
    } // read(byte[], int, long, long)

	public int read(byte[] buffer, int bytesWanted, long totalTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalTimeout = getTotalReadTimeout();
        long oldByteTimeout = getByteReadTimeout();

        // Replaces just the total read timeout; the per-byte timeout keeps its current value.
        setReadTimeouts(totalTimeout, oldByteTimeout);

        int retval = 0;
        try
        {
            retval = this.doRead(buffer, bytesWanted);
        }
        finally
        {
            setReadTimeouts(oldTotalTimeout, getByteReadTimeout());
        }

        return retval;
    }

    /**
     * Reads up to <code>bytesWanted</code> bytes and appends them to <code>buffer</code>.
     */
    public int read(ByteBuffer buffer, int bytesWanted) throws CommException
    {
    	this.checkEstablished();
    	
    	// Reads into a fresh array, and only the retval bytes actually received are appended. For
    	// example, wanting 8 and receiving 3 appends 3 bytes to the end of buffer.
    	byte[] tempBuffer = new byte[bytesWanted];
    	int retval = this.doRead(tempBuffer, bytesWanted);
    	
    	buffer.append(tempBuffer, 0, retval);
    	
    	return retval;
    }

    public int read(ByteBuffer buffer, int bytesWanted,
                    long totalTimeout, long byteTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalTimeout = getTotalReadTimeout();
        long oldByteTimeout = getByteReadTimeout();

        setReadTimeouts(totalTimeout, byteTimeout);

        int retval = 0;
        try
        {
            // Delegates to read(ByteBuffer, int), which checks the established state again and
            // reads with the timeouts just set.
            retval = read(buffer, bytesWanted);
        }
        finally
        {
            setReadTimeouts(oldTotalTimeout, oldByteTimeout);
        }

        return retval;
    }

    /**
     * @see #read(ByteBuffer, int)
     */
    public int read(ByteBuffer buffer, int bytesWanted, long totalTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalTimeout = getTotalReadTimeout();
        long oldByteTimeout = getByteReadTimeout();

        setReadTimeouts(totalTimeout, oldByteTimeout);

        int retval = 0;
        try
        {
            // Same pattern with only the total timeout overridden; the append-only-what-arrived
            // behaviour comes from read(ByteBuffer, int).
            retval = read(buffer, bytesWanted);
        }
        finally
        {
            setReadTimeouts(oldTotalTimeout, getByteReadTimeout());
        }

        return retval;
    }

    /**
     * Reads exactly bytesWanted bytes under temporary timeouts or throws a ReadTimeoutException;
     * the old timeouts are restored either way.
     */
    public void pedanticRead(byte[] destination, int bytesWanted,
                             long totalTimeout, long byteTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalTimeout = getTotalReadTimeout();
        long oldByteTimeout = getByteReadTimeout();

        setReadTimeouts(totalTimeout, byteTimeout);

        try
        {
            doPedanticRead(destination, bytesWanted);
        }
        finally
        {
            setReadTimeouts(oldTotalTimeout, oldByteTimeout);
        }
    }

    public void pedanticRead(byte[] destination, int bytesWanted)
    throws CommException
    {
        this.checkEstablished();
        // Uses the current read timeouts; bytes already in destination before a timeout stay
        // there, but the exception reports no count.
        doPedanticRead(destination,bytesWanted);
    }

    public void pedanticRead(ByteBuffer buffer, int bytesWanted,
                             long totalTimeout, long byteTimeout)
    throws CommException
    {
        this.checkEstablished();

        long oldTotalTimeout = getTotalReadTimeout();
        long oldByteTimeout = getByteReadTimeout();

        setReadTimeouts(totalTimeout, byteTimeout);

        try
        {
            // Delegates to pedanticRead(ByteBuffer, int) so the temporary timeouts apply to its
            // single doPedanticRead call.
            pedanticRead(buffer, bytesWanted);
        }
        finally
        {
            setReadTimeouts(oldTotalTimeout, oldByteTimeout);
        }
    }

    /**
     * @see #pedanticRead(ByteBuffer, int, long, long)
     */
    public void pedanticRead(ByteBuffer buffer, int bytesWanted)
    throws CommException
    {
        checkEstablished();

        byte[] tempBuffer = new byte[bytesWanted];
        // With the base doPedanticRead, retval always equals bytesWanted here. On a short read it
        // throws before the append, so buffer is left untouched and the partial bytes in
        // tempBuffer are dropped.
        int retval = doPedanticRead(tempBuffer, bytesWanted);

        buffer.append(tempBuffer, 0, retval);
    }

    /**
     * Reads and discards pending data until a read delivers nothing.
     */
    public void clear()
    throws CommException
    {
        // Drains pending input in chunks of up to 1024 bytes, each read using a 100 total and 100
        // per-byte timeout. The loop ends at the first read that returns 0 or less, and each read
        // restores the previous timeouts afterwards.
        checkEstablished();

        byte[] bArr = new byte[1024];
        int n;
        do
        {
            n = read(bArr, bArr.length, 100, 100);
            if (n > 0)
            {
                logger_.fine(getName() +
                                  ": cleared " + n + " Bytes: " +
                                     LogUtil.getBinaryToHexStr(bArr, 0, n));
            }
        }
        while (n > 0);
    } // clear()

    /**
     * Fills <code>infoObj</code> with connection type, local address, remote address
     * and additional information.
     * <p>
     * Wrapper method for {@link #getNetworkInfo(StringBuffer, StringBuffer, StringBuffer, StringBuffer)}.
     * 
     * @see #getNetworkInfo(StringBuffer, StringBuffer, StringBuffer, StringBuffer)
     */
    public void getNetworkInfo(NetworkInfo infoObj) throws CommException
    {
        // Each StringBuffer is seeded with the object's current field value, so the abstract
        // method can extend or replace it. The fields must be non-null, because the
        // StringBuffer(String) constructor throws NullPointerException on null.
        StringBuffer type = new StringBuffer(infoObj.type_);
        StringBuffer localAddr = new StringBuffer(infoObj.localAddr_);
        StringBuffer remoteAddr = new StringBuffer(infoObj.remoteAddr_);
        StringBuffer extraInfo = new StringBuffer(infoObj.extraInfo_);
        try
        {
            getNetworkInfo(type, localAddr, remoteAddr, extraInfo);
        }
        finally
        {
            // Copying back in finally keeps whatever the abstract method had filled in before it
            // threw.
            infoObj.type_      = type.toString();
            infoObj.localAddr_ = localAddr.toString();
            infoObj.remoteAddr_= remoteAddr.toString();
            infoObj.extraInfo_ = extraInfo.toString();
        }
    }

    /**
     * Returns connection type, local address, remote address and additional information.
     * 
     * @see #getNetworkInfo(NetworkInfo)
     * @see #getName()
     */
    public abstract void getNetworkInfo(StringBuffer type,
                                        StringBuffer localAddr,
                                        StringBuffer remoteAddr,
                                        StringBuffer extraInfo) throws CommException;

    /**
     * Liefert den Namen der Verbindung.
     */
    public abstract String getName() throws CommException;

    /**
     * Returns the Total-Read-Timeout value
     */
    public abstract long getTotalReadTimeout() throws CommException;

    /**
     * Returns the "interchar" read timeout value
     */
    public abstract long getByteReadTimeout() throws CommException;

    /**
     * Returns the Total-Write-Timeout
     */
    public abstract long getTotalWriteTimeout() throws CommException;

    /**
     * Returns the "interchar" write timeout
     */
    public abstract long getByteWriteTimeout() throws CommException;

    /**
     * Liest <tt>bytesWanted</tt> Bytes nach <tt>destination[0..bytesWanted-1]</tt>.
     *
     * @param destination the receive buffer
     * @param bytesWanted the number of bytes to read
     * @return die Anzahl der tatsächlich gelesenen Bytes
     * @throws CommException
     */
    protected abstract int doRead (byte[] destination, int bytesWanted) throws CommException;

    /**
     * Schreibt <tt>input[]</tt> nach draußen.
     *
     * @param input
     * @return die Anzahl der tatsächlich geschriebenen Bytes.
     * @throws CommException
     */
    protected abstract int doWrite  (byte[] input)
    throws CommException;

    
    /**
     * Schreibt alle Bytes oder wirft eine TimeoutException.
     */
    protected void doPedanticWrite(byte[] buffer) throws CommException
    {
        // Any short count counts as a timeout, for example 7 of 10 bytes written. The exception
        // info carries the current total and per-byte write timeouts, and the bytes already sent
        // are not undone.
        if (doWrite(buffer) != buffer.length)
        {
            TimeoutException tmo = new WriteTimeoutException(getName());
            tmo.appendInfo("Timeout " + getTotalWriteTimeout() + ", ic " + getByteWriteTimeout() + " ms");
            logger_.finest("throw WriteTimeout: " + tmo);
            throw tmo;
        }
    } // doPedanticWrite(byte[])
    
    /**
     * Liest alle gewünschten Bytes oder wirft eine TimeoutException.
     */
    protected int doPedanticRead(byte[] buf, int length) throws CommException
    {
        // A count different from length, for example 5 of 8, throws a ReadTimeoutException with
        // the current read timeouts in its info. Otherwise the returned value always equals
        // length.
        int res = this.doRead(buf, length);
        if (res != length)
        {
            TimeoutException tmo = new ReadTimeoutException(getName());
            tmo.appendInfo("Timeout " + getTotalReadTimeout() + ", ic " + getByteReadTimeout() + " ms");
            logger_.finest("throw ReadTimeout: " + tmo);
            throw tmo;
        }
        return res;
    } // doPedanticRead

    /**
     * Sends a message or command to the connection.
     *
     * @param target specifies who is addressed by the message or command
     * @param command the command itself
     * @param args the arguments of the command
     * @param result receives the result values
     * @throws CommException
     */
    public abstract void handleMessage(String target, String command,
                                       ByteBuffer args, ByteBuffer result)
    throws CommException;
    
    /**
     * Statistics from the static counter shared by all Connection instances in the class loader,
     * not only this subclass.
     */
    public static String getInstanceInfo()
    {
    	return ic_.getInfoString();
    }
    
    public static int getNonDestroyed()
    {
    	// Counts instances whose destroy has not yet run its finally block.
    	return ic_.getNonDestroyed();
    }

    public static int getNonFinalised()
    {
    	// Counts instances not yet passed through finalize by the garbage collector.
    	return ic_.getNonFinalised();
    }
    
    /**
     * Setzt die Timeout-Angaben für das Lesen.
     */
    public abstract void setReadTimeouts(long totalTimeout, long byteTimeout)
    throws CommException;

    /**
     * Setzt die Timeout-Angaben für das Schreiben.
     */
    public abstract void setWriteTimeouts(long totalTimeout, long byteTimeout)
    throws CommException;

	// - - - M e m b e r v a r i a b l e s - - - - - - - - - - - - - - - - - - - 
	
    private static InstanceCounter ic_ = new InstanceCounter("Connection");
    
    /**
     * Starts false, so a newly constructed connection rejects every read, write and clear until
     * establish or setEstablished(true) runs.
     */
    private boolean         established_ = false;

    /**
     * Die Logger-Instanz.
     */
    private Logger logger_ = Logger.getLogger("com.alnolix.de.jcomm.connection");

}
