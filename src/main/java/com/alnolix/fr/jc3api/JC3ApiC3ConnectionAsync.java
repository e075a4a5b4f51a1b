/*
 * Wraps a base connection as a decorator that reads whole frames instead of raw bytes. Subclasses
 * implement readFrame, which must put each received frame into readCache_. doRead then hands those
 * bytes to callers in pieces and reads a new frame only when the cache is empty. The configure
 * helpers set both read timeouts to one value before each step of the frame exchange.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionDecorator;
import com.alnolix.de.jcomm.ProtocolViolatedException;
import com.alnolix.de.jcomm.ReadTimeoutException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * Async C3 connection
 */
public abstract class JC3ApiC3ConnectionAsync extends ConnectionDecorator implements JC3ApiConstants
{
	// Read timeout used while waiting for an acknowledgement
    protected static final long ACK_WAIT_TIMEOUT            = 700;
    /**
     * Read timeout between two bytes of the same frame; used through configureInterCharTimeouts.
     */
    protected static final long INTERCHAR_TIMEOUT           = 500;

    protected Logger logger_;
	/**
	 * Bytes of the last frame that doRead has not yet handed out; doClear empties it.
	 */
	protected ByteBuffer readCache_;

	protected static final boolean ENABLE_DUMP_DEBUG = false;

	// ---------------------------------------------

	public JC3ApiC3ConnectionAsync(Connection baseConnection, Logger logger) throws CommException
    {
		super(baseConnection);

		logger_ = logger;
		readCache_ = new ByteBuffer();
    }

	@Override
	public void destroy() throws CommException
	{
		super.destroy();
	}

	/**
	 * Does nothing, so message hooks from the decorator base have no effect here.
	 */
	@Override
	protected void doHandleMessage(String operation,
                                   String direction,
                                   ByteBuffer message,
                                   ByteBuffer cutMessage) throws CommException
	{
	}

	/**
	 * Copies at most dataLen bytes from the front of the cache and removes them. Example: a
	 * 10-byte cache with dataLen 4 returns 4 and leaves 6 bytes. An empty cache returns 0.
	 */
	protected int fillFromCache(byte[] dataBuf, int dataLen)
	{
		int remL = readCache_.getLength();

		if (remL == 0)
		{
			return 0;
		}

		if (remL > dataLen)
		{
			remL = dataLen;
		}

		System.arraycopy(readCache_.getArray(), 0, dataBuf, 0, remL);
		readCache_.remove(0, remL);

		return remL;
	}

	/**
	 * Reads a new frame only when the cache is empty, so a frame larger than dataLen is served
	 * over several calls. If readFrame adds nothing to the cache, the call returns 0.
	 */
	@Override
	protected int doRead(byte[] dataBuf, int dataLen) throws CommException
    {
		// Use cache if not empty
		if (readCache_.getLength() > 0)
		{
			return fillFromCache(dataBuf, dataLen);
		}

		// Read frame
		try
		{
			readFrame(dataLen);
		}
		catch (ReadTimeoutException rto)
		{
			// A timeout during a frame is reported as a protocol violation, with the bytes already
			// cached added as hex, so callers never see a bare ReadTimeoutException from here.
			ProtocolViolatedException protExc = new ProtocolViolatedException(getName(), "bad frame/timeout");
			protExc.appendInfo("Received bad frame/timeout: " + readCache_.getAhexString());

			// Fail
			throw protExc;
		}

		// Serve from cache
		return fillFromCache(dataBuf, dataLen);
    }

	// do read frame (use configure...() functions)
	protected abstract void readFrame(int sizeAhead) throws CommException;

	/**
	 * Drops any unread frame bytes so the next doRead starts with a new frame; the bytes are
	 * logged first.
	 */
	@Override
	protected void doClear() throws CommException
	{
	    // Delete cache context
	    if (readCache_.getLength() > 0)
	    {
	    	logger_.debug("Clearing " + readCache_.getLength() + " bytes: " + readCache_.getAhexString());
	    	readCache_.clear();
        }
	}

	protected void warnForNonExpectedByte(byte byReceived, byte byExpected, String strExpectedByte)
	{
    	if (byReceived != byExpected)
    	{
    		logger_.warn("Got 0x" + LogUtil.getByteToHexStr(byReceived) + ", expecting " + strExpectedByte + "!");
    	}
	}

	/**
	 * Sets both the byte and the total read timeout to byteTo. The call is skipped when both
	 * already equal byteTo, so repeated configure calls do not reset the base connection.
	 */
	protected void configureConnectionTimeouts(long byteTo) throws CommException
	{
		if ((getByteReadTimeout() != byteTo) || (getTotalReadTimeout() != byteTo))
		{
			setReadTimeouts(byteTo, byteTo);
		}
	}

	protected void configureAckWaitTimeouts() throws CommException
	{
		configureConnectionTimeouts(ACK_WAIT_TIMEOUT);
	}

	protected void configureInterCharTimeouts() throws CommException
	{
		configureConnectionTimeouts(INTERCHAR_TIMEOUT);
	}
}
