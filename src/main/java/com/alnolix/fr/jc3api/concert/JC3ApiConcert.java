package com.alnolix.fr.jc3api.concert;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ReadTimeoutException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.de.jutils.Timer;
import com.alnolix.fr.jc3api.JC3ApiC3Connection;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiGetKeyThread;
import com.alnolix.fr.jc3api.JC3ApiInterface;

import org.apache.log4j.Logger;

/******************************************************************
 * Session oriented API class for the Concert protocol (CashDrawer payment,
 * print service).
 * 
 * Once instantiated, the process() method may be called once or
 * several times.
 *
 ******************************************************************/
public class JC3ApiConcert
	implements JC3ApiGetKeyThread.FrameBuilder, JC3ApiConstants, JC3ApiConcertConstants 
{
	/** Frequency of key polling (here only for CANCEL key) */
	protected static final long POLL_FOR_KEY_FREQUENCY = 500;
	
	/** Polling is done in a separate Thread or in round robin ? */
	protected static final boolean POLL_FOR_KEY_IN_THREAD = false;

	/** The session logger */
	protected Logger logger_;

	/** Global parameter: transport connection string */
	protected String connectStr_;

	/** Global parameter: connection deadline in milliseconds */
	protected long connectTo_;

	/** Get operation deadline in milliseconds */
	protected long operationTo_;

	/** 0: Ok   otherwise: error */
	protected int sessionRet_;

	/** GetKey thread (if the polling is done in a separate thread) */
	protected JC3ApiGetKeyThread getKeyThread_;
	
	/** Operation timer: started on process() call */
	protected Timer timer_;

	/** Communication: underlying transport connection */
	protected JC3ApiC3Connection transportConnection_;

	/** Communication: Concert link */
	protected JC3ApiConcertConnection concertConnection_;
	
	/** Key polling: cancel requested flag (not used by the round robin polling) */
	protected boolean sendCancel_;
	
	/** Callbacks affected during process: may be null.
	 * Only callbacks.keyAvailable() and callbacks.getKey() are used here (polling for CANCEL key). */
	protected JC3ApiInterface.JC3ApiCallbacks callbacks_;
	
	
	/**********************************************************************
	 * Constructor: open a Concert session
	 * 
	 * @param connectStr	transport connection string (ex: "COM 1;9600,8,N,1;RTSCTS")
	 * @param connectTo		Deadline milliseconds to open the connection (default = "20000")
	 * @param operationTo	Deadline milliseconds for write+read operation
	 * @param callbacks		Session callbacks to get information from user (may be null).
	 *                      Only key polling callbacks are used here (polling for CANCEL key).
	 * @param logger		Session logger
	 **********************************************************************/
	public JC3ApiConcert(String connectStr, 
						 long connectTo, long operationTo, 
						 JC3ApiInterface.JC3ApiCallbacks callbacks, 
						 Logger logger) 
	{
		logger_           = logger;
		connectStr_       = connectStr;
		connectTo_        = connectTo;
		operationTo_      = operationTo;
		// Stays non-zero until a process() call completes a full read, so a session that never ran
		// reports an error.
		sessionRet_       = 1;
		sendCancel_       = false;
		timer_            = null;
		transportConnection_ = null;
		concertConnection_   = null;
		getKeyThread_        = null;
		callbacks_           = callbacks;
	}
	
	/** Constructor: with default connectTo value (20000) */
	public JC3ApiConcert(String connectStr, 
						 long operationTo, 
						 JC3ApiInterface.JC3ApiCallbacks callbacks, 
						 Logger logger) 
	{
		// Same default as documented for connectTo; parsed from text, so the value is exactly
		// 20000 ms.
		this(connectStr, Long.parseLong("20000"), operationTo, callbacks, logger);
	}
	
	/*********************************************************************
	 * Open transport layer + start a concert session.
	 *********************************************************************/
	protected void createConcertConnection() throws CommException {
		// Guard makes the call idempotent; destroyConcertConnection() resets both fields to null
		// so the next process() reopens.
		if (transportConnection_ != null) {
			return; /* already created */
		}
		
		transportConnection_ = new JC3ApiC3Connection(connectStr_, connectTo_, operationTo_, logger_);
		transportConnection_.createC3Connection();

		// The Concert link wraps the transport's connection, so the transport must be created
		// first and destroyed last.
		concertConnection_ = new JC3ApiConcertConnection(transportConnection_.getConnection(), logger_);
		concertConnection_.establish();
		// Clears the link right after establishing it, before any command is written.
		concertConnection_.clear();
		
		logger_.info(concertConnection_.getName() + " established !");
	}
	
	/*********************************************************************
	 * Close the Concert session and the transport layer
	 *********************************************************************/
	protected void destroyConcertConnection() throws CommException {
		try {
			if (concertConnection_ != null) {
				try { concertConnection_.destroy(); }
				finally { concertConnection_ = null; }
			}
		}
		finally {
			if (transportConnection_ != null) {
				try { transportConnection_.destroyC3Connection(); }
				finally { transportConnection_ = null; }
			}
		}
	}
	
	
	/*******************************************************************
	 * JC3ApiGetKeyThread.FrameBuilder interface method
	 * (nothing to do: polling is done in round robin)
	 *******************************************************************/
	@Override
	public void sendKeyToC3(int key) {
	}
	
	
	/*******************************************************************
	 * Send a Concert cancel command
	 *******************************************************************/
	protected void sendCancel(JC3ApiConcertCmde cmde) throws CommException {
		// Protocols 5 and E return null here, so this must only be reached when
		// cancelTYPESupported() is true, as process() checks.
		JC3ApiConcertCmde cmdeCancel = cmde.makeCancelCmde();		
		byte[] buffer = JC3ApiConcertCmde.toBuffer(cmdeCancel);
		logger_.debug("Concert cancel (" + cmdeCancel.getName() + "):" + LogUtil.getBinaryToHexDump(buffer, 0, buffer.length));
		concertConnection_.pedanticWrite(buffer);		
	}
	
	
	/******************************************************************
	 * Main routine (write command, then read reply)
	 * @param cmde		the Concert command to send, as a concrete object, related to current protocol
	 * @param rspn		the Concert Rspn buffer, allocated and set, related to current protocol
	 * @return 0 if ok (rspn will be set), else an error status
	 ******************************************************************/
	public int process(JC3ApiConcertCmde cmde, JC3ApiConcertRspn rspn) {
		long toExpired; /* rest of operation timeout */
		long to2; /* before next read0 */
		long to3; /* timeout of the next read */
		int rspnSize;
		ByteBuffer rspnBuffer;

		try {
			// A fresh timer per call: operationTo_ bounds the whole write plus read, not each
			// read.
			timer_ = new Timer("C3 Protocol Concert", operationTo_);

			createConcertConnection();
			
			// With a usable cancel path, reads are cut into 500 ms slices so the CANCEL key can be
			// polled between them.
			if ((callbacks_ != null) && (cmde.cancelTYPESupported())) {
				to2 = POLL_FOR_KEY_FREQUENCY;
			}
			else {
				to2 = timer_.getTimeRemaining();
			}

			/* Write the command */
			byte[] buffer = JC3ApiConcertCmde.toBuffer(cmde);
			concertConnection_.pedanticWrite(buffer);
			
			/* read answer (with optional key polling: if user cancels then send cancel command) */
			rspnSize = JC3ApiConcertRspn.getConcertRspnSize(cmde.getIND(), cmde.getMODE());
			
			rspnBuffer = new ByteBuffer();
			do {
				toExpired = timer_.getTimeRemaining();
				// Short polling slices only apply while nothing has arrived; once a reply starts,
				// the read waits for the full remaining time. Example: 30000 ms left and an empty
				// buffer gives 500 ms, 12 bytes received gives 30000 ms.
				if ((rspnBuffer.getLength() == 0) && (to2 < toExpired)) {
					to3 = to2;
				}
				else {
					to3 = toExpired;
				}
				// Timeouts are only reset when they differ from the current ones, avoiding a call
				// on every loop.
				if ((to3 != concertConnection_.getTotalReadTimeout()) 
				||  (to3 != concertConnection_.getByteReadTimeout())) 
				{
					/* Ensure keyPoll period (in Read0) */
					concertConnection_.setReadTimeouts(to3, to3);
				}
				
				// Asks only for the bytes still missing, so partial reads accumulate up to
				// rspnSize.
				int len = rspnSize - rspnBuffer.getLength(); 
				int nc = concertConnection_.read(rspnBuffer, len); /* BLOCKING CALL (read timeout is set) */
				
				if (!POLL_FOR_KEY_IN_THREAD) {
					/* If no timeout on Read0 => must poll for CANCEL once ! */
					if (nc == 0) {
						// Cancel is only offered before any reply byte arrived; a started reply is
						// never interrupted.
						if (rspnBuffer.getLength() == 0) {
							if ((callbacks_ != null) && (cmde.cancelTYPESupported()))
							{
								if (callbacks_.keyAvailable()) {
									/* 65: CANCEL key */
									if (callbacks_.getKey() == 65) {
										sendCancel(cmde);
									}
								}
							}
						}
					}
				}
							
			} while ((rspnBuffer.getLength() != rspnSize) && (!timer_.isExpired()));
			
			// The loop can also end on timer expiry with a short buffer; that case becomes a read
			// timeout error status.
			if (rspnBuffer.getLength() != rspnSize) {
				throw new ReadTimeoutException(concertConnection_.getName());
			}

			rspn.setBuffer(rspnBuffer.toArray());
		
			sessionRet_ = 0;
		}
		catch (Exception e) {
			// Every failure, including the read timeout above, is mapped to a non-zero status
			// instead of being thrown.
			sessionRet_ = JC3ApiC3Connection.exceptionToIntStatus(e);
			logger_.error("Protocol Concert Exception: " + e);
		}
		finally {
			// Connection is closed after every call, success or not; close errors are dropped so
			// they cannot replace the status.
			try { destroyConcertConnection(); }	catch (Exception ignored) {}
		}
		return sessionRet_;
	}
	
}
