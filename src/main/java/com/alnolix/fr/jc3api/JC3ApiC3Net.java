/*
 * Runs one session with a remote peer over a byte-stuffed link, either serial or TCP, optionally
 * through a transport plugin loaded by class name. `process` opens the transport and framing
 * layers and sends a 'B' command frame. It then reads frames until an END, a NACK, a bad frame or
 * a timeout, answering each callback frame (display, string entry, security, confirmation, ticket,
 * generic) before reading on. Extended callbacks are tried before the legacy handler. Keys come
 * either from a polling thread, which queues them through `sendKeyToC3`, or from direct polling,
 * and both routes are drained only while no frame byte has arrived. The connection is torn down
 * before `process` or `halt` returns, and the outcome is kept in `sessionRet_`.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jcomm.ReadTimeoutException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.de.jutils.Timer;
import com.alnolix.fr.jc3api.json.JsonCallback;
import com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * Routines for C/3NET protocol.
 */
public class JC3ApiC3Net
	implements JC3ApiGetKeyThread.FrameBuilder, JC3ApiConstants
{
	//================================ ENUMS ================================

    /**
     * Possible internal states for frame reading.
     *
     *  - Unset
     *  - Receiving data
     *  - Received first 0x10
     *  - End detected
     */
    enum READ_STATES
    {
        /** for internal usage */
        UNSET,

        /** Receiving data. */
        RX_DATA,

        /** Received a first 0x10. */
        RX_DATA_DLE,

        /** End detected. */
        RX_END
    };

	//=============================== FIELDS ================================

	/** JC3Api callbacks */
	protected JC3ApiInterface.JC3ApiCallbacks callbacks_;

	/** Parameters */
	protected JC3ApiParams params_;

	/** C/3 current operation if set, or <code>null</code> */
	protected C3Operations c3Operation_;

	/** A boolean to state if current operation is unbreakable. */
	protected boolean c3OperationUnbreakable_;

	/** A boolean for C/3 waiting for a key from ECR. */
	protected boolean c3WaitingForKey_;

	/** Logger */
	protected Logger logger_;

	/** Connect timeout (milliseconds) */
	protected long connectTo_;

	/** Begin timeout (milliseconds) */
	protected long beginTo_;

	/** Operation timeout (milliseconds) */
	protected long operationTo_;

	/** Last session return status */
	protected int sessionRet_;

	/** TPV number for PLUTOS tickets named files if "PrintTicketFile" is enabled */
	protected String tpvNumber_;

	/** Operation timer (started once connected) */
	protected Timer timer_;

	/** TX C/3NET frame buffer */
	protected JC3ApiByteBuffer txFrame_;

	/** RX C/3NET frame buffer */
	protected JC3ApiByteBuffer rxFrame_;

	/** Image contents buffer */
	protected JC3ApiByteBuffer imageContents_;

	/** Image type */
	protected C3ImageTypes imageType_;

	/** Image compression mode */
	protected C3CompressionModes imageEncoding_;

	/** Barcode symbology */
	protected C3BarcodeSymbologies barcodeSymbology_;

	/** Ticket contents buffer ("Plutos" tickets) */
	protected JC3ApiByteBuffer ticketContents_;

	/** Transport connection (RS232, Ethernet) */
	protected JC3ApiC3Connection transportConnection_;

	/** C/3NET connection using transport connection (RS232, Ethernet) */
	protected JC3ApiC3NetConnection c3NetConnection_;

	/** Polling key thread (parameter "..PollKeyMethod=thread") */
	protected JC3ApiGetKeyThread getKeyThread_;

	/** A boolean to know is key polling is done in a thread. */
	protected boolean pollKeyInThread_;

	/** Key polling frequency (milliseconds) */
	protected long pollKeyFrequency_;

	/** Locking reentrant for display/printTicket callbacks */
	protected ReentrantLock callbacksLock_;

	/** Send key list (for threaded getkey) */
	protected List<Integer> sendKeyList_;

	//============================== METHODS ===============================

    /**
     * Constructor.
     *
     * @param callbacks JC3ApiCallbacks object, or <code>null</code>
     * @param params Parameters
     * @param c3Operation C/3 operation or <code>null</code>
     * @param logger Logger or <code>null</code>
     * @param connectTo Connect timeout (milliseconds)
     * @param beginTo Begin timeout (milliseconds)
     * @param operationTo Operation timeout (milliseconds)
     */
    public JC3ApiC3Net(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params,
                       C3Operations c3Operation, Logger logger,
                       long connectTo, long beginTo, long operationTo)
    {
        // Callbacks may be null; readFrame then reads without key polling, and processCallback
        // still replies but with default status values.
        callbacks_ = callbacks;
        params_ = params;

        c3Operation_ = c3Operation;
        c3OperationUnbreakable_ = false;
        // An unbreakable operation makes writeKey drop every key until processCallback sees a
        // display mode outside 0x00–0x02 and 0x05–0x07, which clears the flag for the rest of this
        // instance's life.
        if ((c3Operation != null) && c3Operation.isUnbreakableOperation())
        {
            c3OperationUnbreakable_ = true;
        }

        c3WaitingForKey_ = false;

        logger_ = logger;

        connectTo_ = connectTo;
        beginTo_ = beginTo;
        operationTo_ = operationTo;
        // Non-zero default; process overwrites it on each of its paths, through the loop cases or
        // through exceptionToIntStatus in the catch block.
        sessionRet_ = 1;
        tpvNumber_ = null;
        timer_ = null;

        txFrame_ = null;
        rxFrame_ = null;

        imageContents_ = null;
        imageType_ = null;
        imageEncoding_ = null;
        barcodeSymbology_ = null;
        ticketContents_ = null;

        transportConnection_ = null;
        c3NetConnection_ = null;

        getKeyThread_ = null;
        // The polling mode is fixed for the instance's life; createC3NetConnection, readFrame,
        // sendKeyToC3 and processCallbackWithLock all branch on this flag.
        pollKeyInThread_ = params_.isC3NetPollKeyMethodThread();

        // Long.parseLong throws NumberFormatException on a non-numeric setting, so a bad frequency
        // parameter makes construction fail.
        long frequency = Long.parseLong(params_.getC3NetPollKeyFrequency());

        pollKeyFrequency_ = frequency;
        // Clamped to 100–500 ms, so 50 becomes 100 and 2000 becomes 500; readFrame uses it to
        // bound each blocking read before a frame's first byte, so it sets how often keys are
        // checked.
        if (pollKeyFrequency_ < 100)
        {
            pollKeyFrequency_ = 100;
        }
        else if (pollKeyFrequency_ > 500)
        {
            pollKeyFrequency_ = 500;
        }

        // The lock and queue exist only in threaded mode; every use of them is guarded by
        // pollKeyInThread_, so leaving them null in the other mode is never dereferenced.
        if (pollKeyInThread_)
        {
            callbacksLock_ = new ReentrantLock();
            sendKeyList_ = new ArrayList<Integer>();
        }
        else
        {
            callbacksLock_ = null;
            sendKeyList_ = null;
        }

        return;
    }

    /**
     * Constructor with default begin timeout (10 secs)
     *
     * @param callbacks JC3ApiCallbacks object, or <code>null</code>
     * @param params Parameters
     * @param c3Operation C/3 operation or <code>null</code>
     * @param logger Logger or <code>null</code>
     * @param connectTo Connect timeout
     * @param operationTo Operation timeout
     */
    public JC3ApiC3Net(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params,
                       C3Operations c3Operation, Logger logger,
                       long connectTo, long operationTo)
    {
        // Delegates with a fixed begin timeout of 10000 ms.
        this (callbacks, params, c3Operation, logger,
                connectTo,
                Long.parseLong("10000"),
                operationTo);

        return;
    }

    /**
     * Constructor with default connect timeout (20 secs) and begin timeout
     * (10 secs)
     *
     * @param callbacks JC3ApiCallbacks object, or <code>null</code>
     * @param params Parameters
     * @param c3Operation C/3 operation or <code>null</code>
     * @param logger Logger or <code>null</code>
     * @param operationTo Operation timeout
     */
    public JC3ApiC3Net(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params,
                       C3Operations c3Operation, Logger logger,
                       long operationTo)
    {
        // Delegates with a 20000 ms connect timeout and a 10000 ms begin timeout.
        this (callbacks, params, c3Operation, logger,
                Long.parseLong("20000"),
                Long.parseLong("10000"),
                operationTo);

        return;
    }

	//----------------------------------------
	// JC3ApiGetKeyThread.FrameBuilder methods
	//----------------------------------------

    /**
     * Sending key to C/3 if possible.
     *
     * @param key Key
     *
     * @see JC3ApiGetKeyThread.FrameBuilder#sendKeyToC3(int)
     */
    @Override
    public void sendKeyToC3(int key)
    {
        // The key is only queued here, never written; readFrame drains the queue on the session
        // thread during an idle read, so all link writes stay on that thread. Keys offered before
        // a connection exists or after destroy (connection null) are dropped.
        if (pollKeyInThread_ && (c3NetConnection_ != null))
        {
            // Uses the same monitor as the drain loop in readFrame, because the ArrayList is
            // shared between the polling thread and the session thread.
            synchronized (this)
            {
                sendKeyList_.add(key);
            }
        }

        return;
    }

	//----------------------------------------
	// JC3ApiC3Net methods
	//----------------------------------------

    /**
     * Create transport connection (RS232, Ethernet) and C/3NET connection.
     *
     * @throws CommException When connection fails or a specific exception.
     */
    protected void createC3NetConnection() throws CommException
    {
        // A transport already present means the connection is up, so repeated calls do not
        // reconnect; destroyC3NetConnection resets the reference so a later call builds a fresh
        // one.
        if (transportConnection_ != null)
        {
            return;
        }

        String address = params_.getC3NetAddress();
        // Only TCP addresses get the prefix; an RS232 address passes to the transport unchanged.
        if (! params_.isC3NetRs232())
        {
            // TCP/IP address must be prefixed by "tcpa:"
            address = "tcpa:" + address;
        }

        String pluginClassName = params_.getC3NetCommsPlugin();

        // The plugin class is loaded by name and must be a subclass of JC3ApiCommsPlugin with a
        // public no-argument constructor. Loading, casting and instantiation failures are all
        // wrapped into a CommException carrying the address.
        if (pluginClassName != null)
        {
            logger_.info("Loading C3NET communications plugin : "
                    + pluginClassName + " ...");

            try
            {
                Class<? extends JC3ApiCommsPlugin> pluginClass =
                        Class.forName(pluginClassName)
                                .asSubclass(JC3ApiCommsPlugin.class);

                JC3ApiCommsPlugin plugin = pluginClass.newInstance();

                transportConnection_ = new JC3ApiC3ConnectionPlugin(address,
                        connectTo_, operationTo_, plugin, params_, logger_);
            }
            catch (Exception e)
            {
                throw new CommException(e, address);
            }
            // end of catch
        } // plugin is present (tried to)
        else
        {
            // Without a configured plugin the default transport is built directly from the address
            // and timeouts.
            transportConnection_ = new JC3ApiC3Connection(address, connectTo_,
                    operationTo_, logger_);
        }
        // plugin is not present

        transportConnection_.createC3Connection();

        // RS232 framing, with its block size, is also chosen over TCP when ENQ/ACK is enabled;
        // parseInt throws NumberFormatException if the block size setting is not numeric.
        if (params_.isC3NetRs232() || params_.isC3NetEnqAck())
        {
            int blockSize = Integer.parseInt(params_.getC3NetRs232BlockSize());
            c3NetConnection_ = JC3ApiC3NetConnection.getRs232Connection(
                    transportConnection_.getConnection(), blockSize,
                    logger_);
        }
        else
        {
            // TCP/IP
            c3NetConnection_ = JC3ApiC3NetConnection.getTcpIpConnection(
                    transportConnection_.getConnection(), logger_);
        }

        // If establish or any later step throws, transportConnection_ is already set. process and
        // halt therefore call destroyC3NetConnection in a finally block to release it.
        c3NetConnection_.establish();
        // re-align communication channel
        c3NetConnection_.clear();

        String logMsg = c3NetConnection_.getName() + " established !";
        // Polling details are logged only with callbacks present, since without callbacks
        // readFrame never polls keys.
        if (callbacks_ != null)
        {
            logMsg += " (poll key method `" + params_.getC3NetPollKeyMethod()
                    + "'";
            logMsg += ", frequency " + pollKeyFrequency_ + " ms)";
        }

        logger_.info(logMsg);

        // The thread is started only in threaded mode with callbacks. It gets the same lock that
        // processCallbackWithLock takes and this instance as its frame builder, so its keys reach
        // the link only through sendKeyToC3 and the queue.
        if (pollKeyInThread_ && (callbacks_ != null))
        {
            getKeyThread_ = new JC3ApiGetKeyThread(callbacks_, callbacksLock_,
                this, logger_);

            getKeyThread_.start();
        }

        // start operation timer last
        timer_ = new Timer("C3NetOperation", operationTo_);

        return;
    }

    /**
     * Destroy C/3NET connection and transport connection (RS232, Ethernet).
     *
     * @throws CommException When disconnection fails or a specific exception.
     */
    protected void destroyC3NetConnection() throws CommException
    {
        // The key thread is interrupted first, then the framing layer, then the transport; once
        // c3NetConnection_ is null, sendKeyToC3 stops queueing keys.
        if (pollKeyInThread_ && (getKeyThread_ != null))
        {
            // interrupt in any case (in case of exception, etc.)
            getKeyThread_.interrupt();
            getKeyThread_ = null;
        }

        if (c3NetConnection_ != null)
        {
            c3NetConnection_.destroy();
            c3NetConnection_ = null;
        }

        // The reference is cleared in finally even when destroyC3Connection throws; otherwise
        // createC3NetConnection would see a stale transport and return early.
        if (transportConnection_ != null)
        {
            try
            {
                transportConnection_.destroyC3Connection();
            }
            finally
            {
                transportConnection_ = null;
            }
        }

        return;
    }

    /**
     * Halt routine.
     *
     * @return <code>true</code> if halt frame was sent, else <code>false</code>
     */
    public boolean halt()
    {
        // Becomes true once the halt frame has been written, whether or not the peer answers.
        boolean retVal = false;

        try
        {
            // Halt opens its own connection and uses the operation timer started at its end to
            // bound the wait for a reply.
            createC3NetConnection();

            logger_.info("Sending C3NET halt request ...");
            writeHalt();

            try
            {
                // A one-byte reply is the only answer expected; a read returning 0 bytes means the
                // timer ran out first.
                byte[] buffer = new byte[1];

                int read = c3NetConnection_.read(buffer, buffer.length,
                        timer_.getTimeRemaining());

                if (read == 1)
                {
                    logger_.info("Received C3NET halt response 0x"
                            + LogUtil.getByteToHexStr(buffer[0]));
                }
                else
                {
                    logger_.warn(
                            "C3NET did not acknowledge halt request (timeout)");
                }
            }
            catch (ConnectionClosedByPeerException e)
            {
                // The peer dropping the link is accepted as a normal answer to a halt request.
                logger_.info("Ok, C3NET closed connection");
            }
            catch (CommException e)
            {
                // Other communication errors while waiting for the reply are logged at debug level
                // only, so retVal still becomes true because the halt was sent.
                logger_.debug("Unexpected CommException : " + e);
            }

            retVal = true;
        }
        catch (Exception e)
        {
            // Failures while connecting or writing the halt frame leave retVal false.
            logger_.error("C3NET Exception: " + e);
        }
        finally
        {
            try
            {
                // Teardown errors are swallowed so they cannot mask the return value already
                // decided.
                destroyC3NetConnection();
            }
            catch (Exception e)
            {
                // ignore
            }
        }

        return retVal;
    }

    /**
     * C/3 operation processing routine.
     *
     * @param c3Cmde C/3 command
     * @param c3Rspn C/3 result for output
     *
     * @return Session return status
     */
    public int process(JC3ApiC3Cmde c3Cmde, JC3ApiC3Rspn c3Rspn)
    {
        // Set only after the connection succeeds, so a connection failure keeps the status from
        // exceptionToIntStatus, while any failure after the command was written is later reported
        // as 8.
        boolean awaitingBeginConfirm = false;

        try
        {
            createC3NetConnection();
            awaitingBeginConfirm = true;

            // Kept so processCallback can add the number to the ticket file name when tickets are
            // delivered by file.
            tpvNumber_ = c3Cmde.getcTermNum();

            // write command and data if present
            byte[] cData = c3Cmde.getBuffer();
            byte[] extraData = null;

            // The extra payload depends on the operation: the APDU for exec, the JSON text as
            // bytes for JSON mode, and the ticket for both print modes. Any other operation sends
            // the command buffer alone.
            if (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC)
            {
                extraData = (c3Cmde.getApdu() != null) ? c3Cmde.getApdu() : null;
            }
            else if (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON)
            {
                extraData =
                        (c3Cmde.getJson() != null)
                                ? JC3ApiUtils.string2Bytes(c3Cmde.getJson())
                                : null;
            }
            else if ((c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT)
                    || (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_BITMAP))
            {
                extraData = (c3Cmde.getTicket() != null)
                        ? c3Cmde.getTicket()
                        : null;
            }

            // The extended flag only changes the header length that writeFrame uses when it masks
            // its debug log.
            boolean isExtendedCmde = (c3Cmde instanceof JC3ApiC3CmdeExt);

            // Extra data follows the command as a four-character formatN4 length and then the
            // bytes, so a 37-byte APDU adds "0037" and then those 37 bytes.
            if (extraData != null)
            {
                ByteBuffer frameBuffer = new ByteBuffer(cData);
                frameBuffer.append(JC3ApiUtils.formatN4(extraData.length));
                frameBuffer.append(extraData);

                // writeC3Command prepends 'B', so the peer receives 'B', the command header and
                // any extra data, all byte-stuffed.
                writeC3Command(frameBuffer.getArray(), isExtendedCmde);
            }
            else
            {
                writeC3Command(cData, isExtendedCmde);
            }

            boolean end = false;

            while (! end)
            {
                // Each frame read is bounded by what remains of the operation timer, which is
                // restarted after every callback.
                long timeout = timer_.getTimeRemaining();

                if (awaitingBeginConfirm)
                {
                    // Until BEGIN CONFIRM arrives, the wait is capped at beginTo_: with 60000 ms
                    // remaining and a 10000 ms begin timeout, only 10000 ms are allowed.
                    timeout = (timeout > beginTo_) ? beginTo_ : timeout;

                    logger_.debug("Wait for C3NET BEGIN CONFIRM for "
                            + (timeout / 1000) + " secs");
                }

                readFrame(timeout);

                // Any first frame other than 'B' aborts the session; the exception is caught
                // below, and because the flag is still set the final status becomes 8.
                if (awaitingBeginConfirm
                        && (rxFrame_.getBuffer()[0] != 66))
                {
                    throw new IllegalStateException("Received `"
                            + LogUtil.getBinaryToHexStr(rxFrame_.getData())
                            + "' while expecting C3NET BEGIN CONFIRM");
                }

                // After readFrame, the frame holds unstuffed payload bytes with the end marker
                // removed, so byte 0 is the frame type letter.
                switch (rxFrame_.getBuffer()[0])
                {
                    case 66 : // 'B': BEGIN CONFIRM
                        logger_.info("C3NET BEGIN CONFIRM");
                        awaitingBeginConfirm = false;
                        break;

                    case 67 : // 'C': GET SALES CONFIRMATION
                        // no break here !
                    case 68 : // 'D': DISPLAY
                        // no break here !
                    case 71 : // 'G': GENERIC CALLBACK
                        // no break here !
                    case 80 : // 'P': PRINT TICKET
                        // no break here !
                    case 82 : // 'R': GET SECURITY
                        // no break here !
                    case 83 : // 'S': GET STRING
                        // All six callback letters share this path. The timer is then restarted at
                        // the full operationTo_, so time spent in a callback, such as waiting for
                        // user input, does not shorten the operation.
                        processCallbackWithLock();

                        timer_.restart(operationTo_);

                        break;

                    case 69 : // 'E': END
                        // processResponse parses and checks the END payload; only a frame that
                        // passes every length check gives status 0.
                        if (processResponse(c3Cmde, c3Rspn))
                        {
                            logger_.info("C3NET END - " + c3Rspn.getStrError());
                            sessionRet_ = 0;
                        }
                        else
                        {
                            sessionRet_ = 1;
                        }

                        end = true;
                        break;

                    // A NACK ends the session with status 1 and leaves c3Rspn unfilled.
                    case 78 : // 'N': NACK
                        logger_.warn("C3NET NACK");
                        sessionRet_ = 1;
                        end = true;
                        break;

                    // An unknown letter also ends the session rather than being skipped, because
                    // nothing says how to answer it.
                    default :
                        logger_.warn(String.format("C3NET BAD FRAME 0x%02X",
                                rxFrame_.getBuffer()[0]));
                        sessionRet_ = 1;
                        end = true;
                }
            }
            // end of while loop
        }
        catch (Exception e)
        {
            // Timeouts, bad stuffing (IllegalStateException), callback failures and communication
            // errors all end here and are mapped to a status number.
            sessionRet_ = JC3ApiC3Connection.exceptionToIntStatus(e);
            logger_.error("C3NET Exception: " + e);
        }
        finally
        {
            try
            {
                // Teardown runs on every path, including after an exception, so the key thread is
                // interrupted and both connection layers are closed.
                destroyC3NetConnection();
            }
            catch (Exception e)
            {
                // ignore
            }
        } // close connection in any case

        // Runs after the finally block and overrides any earlier status, so an accepted connection
        // that never confirmed BEGIN always reports 8.
        if (awaitingBeginConfirm)
        {
            logger_.warn("C3NET connection was accepted but not confirmed !");
            sessionRet_ = 8;
        }

        return sessionRet_;
    }

    /**
     * Write a C/3NET GETKEY response.
     *
     * @param key Key
     */
    protected void writeKey(int key)
    {
        // Every key is logged before filtering, so dropped keys still show in the log.
        logger_.info("C3NET GETKEY (" + C3Keys.getInfo(key) + ")");

        // Key 67 is the no-key value named in the log text and is never sent; callers still reset
        // c3WaitingForKey_ after the call.
        if (key == 67)
        {
            logger_.warn("C3NET GETKEY : skipping C3KEY_NOKEY !");
            return;
        }

        // Keys are discarded, not deferred, while the operation is unbreakable.
        if (c3OperationUnbreakable_)
        {
            logger_.warn("C3NET GETKEY : skipping (" + C3Keys.getInfo(key)
                    + ") ! Operation `" + c3Operation_.getLabel()
                    + "' is unbreakable");
            return;
        }

        // 'K' + key
        byte[] buffer = new byte[] { 75, (byte) (key & 0xFF) };

        // The frame is 'K' followed by the key's low byte, so key 0x1FF would send 0xFF. A write
        // failure is only logged, so a lost key does not end the session.
        try
        {
            writeFrame(buffer, false, false);
        }
        catch (CommException e)
        {
            logger_.warn("Failed to send Key (" + C3Keys.getInfo(key)
                    + ") to C3NET ! " + e);
        }

        return;
    }

    /**
     * Write a C/3NET HALT command.
     *
     * @throws CommException When connection fails or a specific exception.
     */
    protected void writeHalt() throws CommException
    {
        // 'H'
        byte[] buffer = new byte[] { 72 };

        // A halt is the single letter 'H', sent without the 'B' prefix that commands carry.
        writeFrame(buffer, false, false);

        return;
    }

    /**
     * Write a C/3NET callback response.
     *
     * @param cmd Callback response
     *
     * @throws CommException When connection fails or a specific exception.
     */
    protected void writeCallbackRspn(byte[] cmd) throws CommException
    {
        // Callers have already put the reply letter and status in cmd; only stuffing and the end
        // marker are added here.
        writeFrame(cmd, false, false);

        return;
    }

    /**
     * Write a C/3NET command.
     *
     * @param cmd C/3 command (header only)
     * @param isExtendedCmde Extended command's flag
     *
     * @throws CommException When connection fails or a specific exception.
     */
    protected void writeC3Command(byte[] cmd, boolean isExtendedCmde)
        throws CommException
    {
        // Commands are the only frames written with the 'B' prefix.
        writeFrame(cmd, true, isExtendedCmde);

        return;
    }

    /**
     * Write a C/3NET frame. DLE are automatically handled.
     *
     * @param frame Frame
     * @param startsWithBegin A boolean to know if <code>frame</code> starts
     *        with "B"
     * @param isExtendedCmde Extended command's flag
     *
     * @throws CommException When connection fails or a specific exception.
     */
    protected void writeFrame(byte[] frame, boolean startsWithBegin, boolean isExtendedCmde)
        throws CommException
    {
        // The transmit buffer is reused across frames and cleared each time, so no bytes of the
        // previous frame remain.
        if (txFrame_ == null)
        {
            // first use: allocate the buffer
            txFrame_ = JC3ApiByteBuffer.get4k();
        }
        else
        {
            txFrame_.clear();
        }

        // 'B' is added outside the stuffing loop; it is not 0x10, so it never needs doubling.
        if (startsWithBegin)
        {
            txFrame_.append('B');
        }

        // Each 0x10 in the payload is doubled so that only 0x10 0x03 can mark the end: payload 41
        // 10 03 is sent as 41 10 10 03 10 03, and readFrame turns the first pair back into one
        // 0x10 and the last pair into the end.
        for (int n = 0; n < frame.length; n++)
        {
            txFrame_.append(frame[n]);

            // double the DLE (0x10)
            if (frame[n] == 16)
            {
                txFrame_.append((byte) 16);
            }
        }

        // add END (DLE + 0x03)
        txFrame_.append(new byte[] { 16, 3 });

        // The frame is written in full before any logging, so debug formatting cannot delay or
        // change what the peer receives.
        c3NetConnection_.pedanticWrite(txFrame_.getData());

        // The debug dump is built from a separate ByteBuffer, so header masking below never
        // touches txFrame_.
        if (logger_.isDebugEnabled())
        {
            ByteBuffer buffer = new ByteBuffer(txFrame_.getBuffer(), 0,
                    txFrame_.getDataLength());

            // For commands, the header bytes after 'B' (1024 for extended commands, 384 otherwise)
            // are parsed back into a command object. That header is swapped for its masked form
            // before the frame is dumped.
            if (startsWithBegin)
            {
                // "B" + header
                int headerLength = isExtendedCmde
                        ? 1024
                        : 384;

                byte[] header = txFrame_.slice(1, headerLength);

                JC3ApiC3Cmde cmde = null;
                if (isExtendedCmde)
                {
                    cmde = new JC3ApiC3CmdeExt(header);
                }
                else
                {
                    cmde = new JC3ApiC3Cmde(header);
                }

                // Removing at index 1 keeps the leading 'B'; the masked header is then inserted at
                // the same place.
                buffer.remove(1, headerLength);

                // replace the header by its PCI masked version
                byte[] maskedHeader = JC3ApiUtils.pciMaskC3Cmde(cmde);
                buffer.insert(maskedHeader, 1);
            }

            logger_.debug("Tx C3NET frame (" + buffer.getLength() + " bytes)"
                    + ":" + LogUtil.getBinaryToHexDump(buffer.getArray(), 0,
                            buffer.getLength()));
        }

        return;
    }

    /**
     * Read a C/3NET frame and check it is well ended, internally handling DLE.
     *
     * @param timeout Timeout (milliseconds)
     *
     * @throws CommException When connection fails or a specific exception.
     */
    protected void readFrame(long timeout)
        throws CommException
    {
        // Bytes are read one at a time so the stuffing state machine can inspect each one and stop
        // exactly at the end marker.
        int readBytes = 0;
        Timer timer = new Timer("C3NetFrame", timeout);
        byte[] buffer = new byte[1];
        // Each frame starts in RX_DATA; the frame's own timer is separate from the operation timer
        // passed in as timeout.
        READ_STATES state = READ_STATES.RX_DATA;

        // With callbacks, idle reads block at most pollKeyFrequency_ so keys can be checked
        // between reads; without callbacks, a read may block for the whole remaining time.
        long timeoutGetKey = (callbacks_ != null)
                ? pollKeyFrequency_
                : timer.getTimeRemaining();

        // rxFrame_ is reused and cleared per frame; process, processCallback and processResponse
        // read it after return, so its content is valid only until the next readFrame.
        if (rxFrame_ == null)
        {
            rxFrame_ = JC3ApiByteBuffer.get8k();
        }
        else
        {
            rxFrame_.clear();
        }

        do
        {
            long remaining = timer.getTimeRemaining();

            // getKey management: limit the blocking read(...) while no data is received
            if ((rxFrame_.getDataLength() == 0)
                    && (remaining > timeoutGetKey))
            {
                remaining = timeoutGetKey;
            }

            // Timeouts are changed only when they differ from the connection's current values,
            // avoiding a settings call for every byte.
            if ((remaining != c3NetConnection_.getTotalReadTimeout())
                    || (remaining != c3NetConnection_.getByteReadTimeout()))
            {
                c3NetConnection_.setReadTimeouts(remaining, remaining);
            }

            // A result of 0 means the read timed out without a byte.
            readBytes = c3NetConnection_.read(buffer, buffer.length);

            // Now, let's check if we need to poll key

            if ((readBytes == 0) && (rxFrame_.getDataLength() == 0))
            {
                // Support callbacks
                if (callbacks_ != null)
                {
                    if (pollKeyInThread_)
                    {
                        // The queue is drained under the same monitor as sendKeyToC3, and writeKey
                        // runs while the monitor is held, so the polling thread waits in
                        // sendKeyToC3 during a write.
                        synchronized (this)
                        {
                            while (! sendKeyList_.isEmpty())
                            {
                                int key = sendKeyList_.remove(0);

                                // Send key to C/3. Note: writeKey() knows to
                                // handle the case of C3KEY_NOKEY.
                                writeKey(key);

                                // reset the waiting flag
                                c3WaitingForKey_ = false;
                            }
                        }
                        // end of synchronized block
                    }
                    // keys are collected by a thread
                    else
                    {
                        // keyAvailable() includes all necessary checks to know
                        // if a key is actually available
                        if (callbacks_.keyAvailable())
                        {
                            writeKey(callbacks_.getKey());

                            // reset the waiting flag
                            c3WaitingForKey_ = false;
                        }
                    }
                    // keys are collected in the main thread
                } // callbacks are registered
            } // no data read

            if (readBytes > 0)
            {
                // Example: bytes 41 10 10 03 10 03 give 41 (RX_DATA), 10 (to RX_DATA_DLE), 10
                // (append 0x10, back to RX_DATA), 03 (append), 10 (to RX_DATA_DLE) and 03
                // (RX_END), so rxFrame_ holds 41 10 03.
                switch (state)
                {
                    case RX_DATA :
                        // A 0x10 is never stored directly; whether it is data or the start of the
                        // end marker depends on the next byte.
                        if (buffer[0] == 16)
                        {
                            state = READ_STATES.RX_DATA_DLE;
                        }
                        else
                        {
                            rxFrame_.append(buffer[0]);
                        }
                        break;

                    case RX_DATA_DLE :
                        // The end marker bytes are not stored, so rxFrame_ holds only payload.
                        if (buffer[0] == 3)
                        {
                            state = READ_STATES.RX_END;

                            // END frames ('E') are logged masked by processResponse()
                            if (logger_.isDebugEnabled()
                                    && (rxFrame_.getBuffer()[0]
                                            != 69))
                            {
                                logger_.debug("Rx C3NET frame ("
                                        + rxFrame_.getDataLength() + " bytes)"
                                        + ":" + LogUtil.getBinaryToHexDump(
                                                rxFrame_.getBuffer(), 0,
                                                rxFrame_.getDataLength()));
                            }
                        }
                        else if (buffer[0] == 16)
                        {
                            // A doubled 0x10 stands for one literal 0x10 in the payload.
                            rxFrame_.append(buffer[0]);
                            state = READ_STATES.RX_DATA;
                        }
                        else
                        {
                            // Any other byte after 0x10 breaks the stuffing rules; the exception
                            // ends the session through process's catch block.
                            String error = "Rx byte "
                                    + String.format("0x%02X", buffer[0])
                                    + " after 0x10";
                            throw new IllegalStateException(error);
                        }
                        break;

                    // The loop stops as soon as RX_END is reached, so no byte is ever processed in
                    // that state.
                    default :
                        // ignore
                        break;
                }
                // end of switch
            } // if readBytes > 0

            // When the peer waits for a key (set by the PIN-entry display modes) and the frame
            // timer expires before any data, the timer restarts instead of timing out. Key 65 is
            // then sent; the flag is cleared only when the idle path sends a key, so this can
            // repeat every timeout period.
            if ((rxFrame_.getDataLength() == 0) && timer.isExpired()
                    && (callbacks_ != null) && c3WaitingForKey_)
            {
                // C/3 operation timeout expired while receiving NO data
                // and the C/3 Agent is waiting for a key from the ECR:
                // the timer is restarted
                timer.restart(timeout);

                logger_.warn("C3 operation timeout (" + timeout + " ms)"
                        + " expired ! Restarting timer as C3 Agent is still" +
                        " waiting for a key from ECR !");

                writeKey(65);
            }
        }
        // A key-wait restart gives the timer new time, so the loop goes on instead of ending on
        // expiry.
        while ((state != READ_STATES.RX_END)
                && (! timer.isExpired()));

        if (state != READ_STATES.RX_END)
        {
            // A partial frame may remain in rxFrame_; it is cleared by the next readFrame.
            throw new ReadTimeoutException(c3NetConnection_.getName());
        }

        return;
    }

    /**
     * C/3 callback processing routine.
     *
     * @throws CommException When connection fails or a specific exception
     * @throws UnsupportedEncodingException If an unsupported character encoding
     *         is caught while performing a string conversion
     */
    protected void processCallback()
        throws CommException, UnsupportedEncodingException
    {
        // Each of the six letters that process passes here appends a reply letter, so a reply is
        // always sent, even for short frames or without callbacks.
        JC3ApiByteBuffer txBuff = JC3ApiByteBuffer.get128();

        // Byte 0 is the callback letter, using the same codes that process dispatches on.
        byte cmd = rxFrame_.getBuffer()[0];

        if (cmd == 68)
        {
            // A display frame carries the mode in byte 1 and the text or image data from byte 2
            // on.
            if (rxFrame_.getDataLength() >= 2)
            {
                int mode = rxFrame_.getBuffer()[1] & 0xFF;
                byte[] rest = rxFrame_.slice(2,
                        rxFrame_.getDataLength() - 2);

                String msg = null;
                // Modes 5–7 carry images: 7 a description text, 6 a non-final chunk, and 5 the
                // final chunk or, when empty, a clear-screen request.
                if ((mode == 0x07)
                        || (mode == 0x06)
                        || (mode == 0x05))
                {
                    if (mode == 0x07)
                    {
                        msg = JC3ApiUtils.bytes2String(rest);

                        logger_.info("C3NET DISPLAY IMAGE, MODE ("
                                + C3DisplayModes.getInfo(mode) + ") : "
                                + msg);
                    }
                    else if ((mode == 0x05)
                            && (rest.length == 0))
                    {
                        // allow to clear screen
                        logger_.info("C3NET DISPLAY IMAGE, CLEAR SCREEN");
                        msg = "";
                    }
                    else
                    {
                        logger_.info("C3NET DISPLAY IMAGE, MODE ("
                                + C3DisplayModes.getInfo(mode) + ")");

                        // Chunks accumulate across frames until mode 5: modes 6, 6 and 5 with 100,
                        // 100 and 40 bytes give one display call with the Base64 of 240 bytes.
                        // Mode 6 leaves msg null, so no display call is made for it.
                        if (imageContents_ == null)
                        {
                            imageContents_ = JC3ApiByteBuffer.get8k();
                        }

                        imageContents_.append(rest);

                        if (mode == 0x05)
                        {
                            msg = Base64.encodeBase64String(
                                    imageContents_.getData());
                            // Clearing after encoding makes the next image start from an empty
                            // buffer.
                            imageContents_.clear();
                        }
                    } // not present / end
                }
                else
                {
                    msg = JC3ApiUtils.bytes2String(rest);

                    logger_.info("C3NET DISPLAY `"
                            + JC3ApiUtils.pciMaskString(msg) + "', MODE ("
                            + C3DisplayModes.getInfo(mode) + ")");
                }

                // display runs only when a message was produced, so mode 6 chunks and runs without
                // callbacks skip it.
                if ((callbacks_ != null) && (msg != null))
                {
                    callbacks_.display(msg, mode);

                    // handle the case of an "enter PIN" screen
                    switch (mode)
                    {
                        case 0x81 :
                            // no break here !
                        case 0x82 :
                            // no break here !
                        case 0x83 :
                            // no break here !
                        case 0x84 :
                            // no break here !
                        case 0x85 :
                            // no break here !
                        case 0x87 :
                            // no break here !
                        case 0x88 :
                            c3WaitingForKey_ = true;

                        default :
                            break;
                    }
                }
                // end of "display screen" case

                // when C3 operation is "unbreakable", display modes 0x00,
                // 0x01, 0x02 and image modes 0x05, 0x06, 0x07 keep it so
                if (c3OperationUnbreakable_
                        && (mode != 0x00)
                        && (mode != 0x01)
                        && (mode != 0x02)
                        && (mode != 0x05)
                        && (mode != 0x06)
                        && (mode != 0x07))
                {
                    // turn off breaking for the current C3 operation
                    c3OperationUnbreakable_ = false;
                }
            }
            else
            {
                // A frame shorter than two bytes is still answered with 'D' so the peer is not
                // left waiting.
                logger_.warn("C3NET DISPLAY BAD FRAME");
            }
            // C3NET frame has at least 2 bytes

            txBuff.append('D');
        }
        // processing Display command

        else if (cmd == 83)
        {
            // Without callbacks, or with a short frame, the reply carries status 65 and no text.
            StringBuffer text = new StringBuffer();
            int ret = 65;

            if (rxFrame_.getDataLength() >= 2)
            {
                // Byte 1 is the maximum text length the peer accepts.
                int max = rxFrame_.getBuffer()[1] & 0xFF;

                byte[] rest = rxFrame_.slice(2,
                        rxFrame_.getDataLength() - 2);

                String msg = JC3ApiUtils.bytes2String(rest);

                logger_.info("C3NET GETSTRING MSG `"
                        + JC3ApiUtils.pciMaskString(msg) + "', MAX (" + max
                        + ")");

                if (callbacks_ != null)
                {
                    int[] getStringRet = new int[1];
                    // The JSON handler gets the first chance; if it takes the message, its status
                    // from getStringRet is used, otherwise the plain getString callback fills
                    // text.
                    boolean extendedOperation = JsonCallback.processJsonGetString(
                            text, max, msg, getStringRet, callbacks_, logger_);

                    if (extendedOperation)
                    {
                        ret = getStringRet[0];
                    }
                    else
                    {
                        ret = callbacks_.getString(text, max, msg);
                    }

                    logger_.info("C3NET GETSTRING STR `" + text.toString()
                            + "', RET (" + C3Keys.getInfo(ret) + ")");

                    // The text is cut to the maximum: with max 4, "123456" is sent as "1234".
                    if (text.length() > max)
                    {
                        text.delete(max, text.length());
                    }
                }
                // end of "callbacks are defined" case
            }
            else
            {
                logger_.warn("C3NET GETSTRING BAD FRAME");
            }
            // end of "frame length >= 2" case

            txBuff.append('S');
            // The reply is 'S', the status, and then, only for status 18, the text or a 0 when the
            // text is empty.
            txBuff.append(ret);
            if (ret == 18)
            {
                if (text.length() > 0)
                {
                    txBuff.append(text.toString());
                }
                else
                {
                    // prepare with len = 0
                    txBuff.append(0);
                }
            }
        }
        // processing GetString command

        else if (cmd == 82)
        {
            logger_.info("C3NET GETSECURITY");
            // Without callbacks the reply carries status 65.
            int ret = 65;

            txBuff.append('R');

            if (callbacks_ != null)
            {
                ret = callbacks_.getSecurity();

                logger_.info("C3NET GETSECURITY RET (" + C3Keys.getInfo(ret)
                        + ")");
            }

            txBuff.append(ret);
        }
        // processing GetSecurity command

        else if (cmd == 67)
        {
            logger_.info("C3NET GETSALESCONFIRM");
            // Without callbacks the reply carries status 65.
            int ret = 65;

            txBuff.append('C');

            if (callbacks_ != null)
            {
                ret = callbacks_.getSalesConfirmation();

                logger_.info("C3NET GETSALESCONFIRM RET ("
                        + C3Keys.getInfo(ret) + ")");
            }

            txBuff.append(ret);
        }
        // processing GetSalesConfirmation command

        else if (cmd == 80)
        {
            // Set only for the two last-block flags; only then are the collected blocks delivered.
            boolean finalized = false;

            // Layout: byte 1 type, byte 2 flag, bytes 3–6 four ASCII digits of length, data from
            // byte 7; the frame must be exactly length + 7 bytes, so "0012" needs 19 bytes.
            if (rxFrame_.getDataLength() >= 7)
            {
                String str;
                int type = rxFrame_.getBuffer()[1] & 0xFF;
                // The type is only logged; both the raw value and its ASCII digit form (0x00 or
                // '0', and so on) are accepted.
                switch (type)
                {
                    case 0x00 :
                        // no break here !
                    case 0x30 :
                        str = "Text on Merchant receipt";
                        break;
                    case 0x01 :
                        // no break here !
                    case 0x31 :
                        str = "Text on Cardholder receipt";
                        break;
                    case 0x02 :
                        // no break here !
                    case 0x32 :
                        str = "Text on Audit receipt";
                        break;
                    case 0x08 :
                        // no break here !
                    case 0x38 :
                        str = "Image on Merchant receipt";
                        break;
                    case 0x09 :
                        // no break here !
                    case 0x39 :
                        str = "Image on Cardholder receipt";
                        break;
                    default :
                        str = "Unknown type 0x"
                                + String.format("%02X", type);
                }

                logger_.info("C3NET PRINTTICKET TYPE `" + str + "'");

                // An unknown flag is logged but neither finishes the ticket nor stops the reply.
                int flag = rxFrame_.getBuffer()[2] & 0xFF;
                switch (flag)
                {
                    case 0x00 :
                        // no break here !
                    case 0x30 :
                        str = "Last block, print requests will follow";
                        finalized = true;
                        break;

                    case 0x01 :
                        // no break here !
                    case 0x31 :
                        str = "Last block, receipt is complete";
                        finalized = true;
                        break;

                    case 0x02 :
                        // no break here !
                    case 0x32 :
                        str = "Not last block, print requests will follow";
                        break;

                    default :
                        str = "Unknown flag 0x"
                                + String.format("%02X", flag);
                }

                logger_.info("C3NET PRINTTICKET FLAG `" + str + "'");

                str = JC3ApiUtils.bytes2String(rxFrame_.slice(3, 4));
                // With a non-numeric length the block is dropped, but the frame is still answered
                // with 'P'.
                if (! JC3ApiUtils.isN(str))
                {
                    logger_.warn("Ticket length not numeric !");
                }
                else
                {
                    int length = Integer.parseInt(str);
                    if (rxFrame_.getDataLength() != length + 7)
                    {
                        logger_.warn("Frame length error ! ("
                                + rxFrame_.getDataLength()
                                + " bytes)");
                    }
                    else if ((length > 0) && (callbacks_ != null))
                    {
                        // Blocks are concatenated across frames until a last-block flag: flags
                        // '2', '2', '1' give one delivery of all three blocks. Without callbacks
                        // nothing is collected.
                        if (ticketContents_ == null)
                        {
                            ticketContents_ = JC3ApiByteBuffer.get8k();
                        }

                        ticketContents_.append(rxFrame_.slice(7, length));

                        if (finalized)
                        {
                            int ticketLength = ticketContents_.getDataLength();

                            String ticketStr = JC3ApiUtils.bytes2String(
                                ticketContents_.getData());
                            // The buffer is emptied before delivery, so the next ticket starts
                            // clean even if the callback throws.
                            ticketContents_.clear();

                            // In file mode the text goes to a file in the working directory, named
                            // c3cb_tkt with "_" and the number when one was set. Its absolute path
                            // is passed to the callback, and the file is deleted afterwards.
                            if (params_.isC3NetPrintTicketFile())
                            {
                                String ticketFile = "c3cb_tkt"
                                        + (((this.tpvNumber_ != null)
                                                && (this.tpvNumber_
                                                        .length() > 0))
                                                        ? ("_" + this.tpvNumber_)
                                                        : "");

                                logger_.info("C3NET PRINTTICKET BY FILE `"
                                        + ticketFile + "' (" + ticketLength
                                        + " bytes)");

                                OutputStreamWriter os = null;
                                try
                                {
                                    os = new OutputStreamWriter(
                                            new FileOutputStream(
                                            ticketFile), CHARSET_JC3API);

                                    os.write(ticketStr);
                                    // The writer is closed and set to null before the callback, so
                                    // the file is complete on disk and the finally block does not
                                    // close it again.
                                    os.close();
                                    os = null;

                                    File f = new File(ticketFile);
                                    callbacks_.printTicket(f.getAbsolutePath());

                                    // The file is deleted right after printTicket returns, so the
                                    // callback must finish using it before returning.
                                    if (f.exists())
                                    {
                                        boolean success = f.delete();
                                        if (! success)
                                        {
                                            logger_.warn("Failed to" +
                                                    " delete ticket file `"
                                                    + ticketFile + "'");
                                        }
                                    }
                                }
                                catch (IOException e)
                                {
                                    // Write failures are only logged; the 'P' reply is still sent.
                                    logger_.warn(
                                            "C3NET PRINTTICKET EXCEPTION : "
                                                    + e);
                                }
                                finally
                                {
                                    if (os != null)
                                    {
                                        try
                                        {
                                            os.close();
                                        }
                                        catch (IOException e)
                                        {
                                            // ignore
                                        }
                                    }
                                }
                            }
                            else
                            {
                                logger_.info(
                                        "C3NET PRINTTICKET BY BUFFER ("
                                                + ticketLength + " bytes)");

                                callbacks_.printTicket(ticketStr);
                            }
                        } // ticket is done
                    } // ticket length > 0 + callbacks registered
                } // ticket length is numeric and correct
            }
            else
            {
                logger_.warn("C3NET PRINTTICKET BAD FRAME");
            }

            txBuff.append('P');
        }
        // processing PrintTicket command

        else if (cmd == 71)
        {
            // The legacy path supports no generic actions and always refuses them with 'N'.
            logger_.warn(
                    "C3NET GENERIC CALLBACK NOT SUPPORTED !");

            txBuff.append('N');
        }
        // processing GENERIC CALLBACK command

        if (txBuff.getDataLength() > 0)
        {
            // Replies go out one per callback frame, after any user interaction in the callback
            // has finished.
            writeCallbackRspn(txBuff.getData());
        }
        // send the callback response

        return;
    }

    /**
     * C/3 extended callback processing routine.
     *
     * @throws CommException When connection fails or a specific exception
     * @throws UnsupportedEncodingException If an unsupported character encoding
     *         is caught while performing a string conversion
     *
     * @return A boolean to state if extended callback was processed (if extension
     *         is enabled and callback is supported)
     */
    protected boolean processCallbackExt()
        throws CommException, UnsupportedEncodingException
    {
        // Without extended callbacks this returns false at once, and processCallbackWithLock falls
        // back to processCallback for the same frame.
        boolean retVal = JC3ApiUtils.isCallbacksExtended(callbacks_);

        if (! retVal)
        {
            return retVal;
        }

        JC3ApiInterface.JC3ApiCallbacksExt callbacksExt =
                (JC3ApiInterface.JC3ApiCallbacksExt) callbacks_;

        JC3ApiByteBuffer txBuff = JC3ApiByteBuffer.get128();

        // Byte 0 selects the handler; frames shorter than two bytes and other letters go to the
        // final else and return false.
        byte cmd = rxFrame_.getBuffer()[0];

        if ((cmd == 68)
                && (rxFrame_.getDataLength() >= 2))
        {
            int mode = rxFrame_.getBuffer()[1] & 0xFF;
            byte[] rest = rxFrame_.slice(2, rxFrame_.getDataLength() - 2);

            boolean completed = false;
            // Mode 7 describes the image that follows; type, encoding and symbology are kept in
            // fields for the later mode 6 and 5 chunks. If parsing fails, completed stays false
            // and the legacy path answers instead.
            if (mode == 0x07)
            {
                String xmlPosMessage = JC3ApiUtils.bytes2String(rest);
                logger_.info("C3NET EXT DISPLAY IMAGE, MODE ("
                        + C3DisplayModes.getInfo(mode) + ") : "
                        + xmlPosMessage);

                // Check if XML Pos is well formed
                C3ImageTypes[] type = new C3ImageTypes[1];
                C3CompressionModes[] encoding = new C3CompressionModes[1];
                C3BarcodeSymbologies[] symbology = new C3BarcodeSymbologies[1];
                completed = JC3ApiUtils.parseImageInfosFromXmlPosDisplay(
                        xmlPosMessage, type, encoding, symbology, logger_);
                if (completed)
                {
                    imageType_ = type[0];
                    imageEncoding_ = encoding[0];
                    barcodeSymbology_ = symbology[0];
                }
                else
                {
                    logger_.warn("Failed to parse <DISPLAY IMAGE TYPE> !");
                }
            }
            else if ((mode == 0x06)
                    || (mode == 0x05))
            {
                // An empty final chunk is a clear-screen request; the image buffer and image
                // settings are left as they are.
                if ((mode == 0x05) && (rest.length == 0))
                {
                    logger_.info("C3NET EXT DISPLAY IMAGE, CLEAR SCREEN");

                    // call extended version for consistency
                    JC3ApiUtils.invokeCallbacksExtended(callbacksExt,
                            JC3ApiInterface.JC3ApiCallbacksExtMethods.clearScreen(), null,
                                    logger_);
                }
                else
                {
                    logger_.info(
                            "C3NET EXT DISPLAY IMAGE, MODE ("
                                    + C3DisplayModes.getInfo(mode) + ") : "
                                    + rest.length + " bytes ...");

                    if (imageContents_ == null)
                    {
                        imageContents_ = JC3ApiByteBuffer.get8k();
                    }

                    // Chunks accumulate in the same buffer the legacy path uses until mode 5
                    // arrives.
                    imageContents_.append(rest);

                    if (mode == 0x05)
                    {
                        rest = imageContents_.getData();

                        // Data is decompressed only when an encoding was given by mode 7; a null
                        // result is logged, nothing is delivered, and the image state is still
                        // reset below.
                        if (imageEncoding_ != null)
                        {
                            rest = JC3ApiUtils.decompressData(rest, imageEncoding_,
                                    logger_);

                            if (rest == null)
                            {
                                logger_.warn("C3NET EXT DISPLAY IMAGE" +
                                        " DECOMPRESSION FAILED !");
                            }
                        }

                        if (rest != null)
                        {
                            // Without a known type the raw bytes are delivered as "bin" rather
                            // than raising an exception.
                            if (imageType_ == null)
                            {
                                logger_.warn("C3NET EXT DISPLAY IMAGE TYPE UNKNOWN !");
                                // to avoid raising an exception, give the image back
                                // as binary
                                JC3ApiUtils.invokeCallbacksExtended(callbacksExt,
                                        JC3ApiInterface.JC3ApiCallbacksExtMethods.displayImage(),
                                                new Object[] {rest, "bin"}, logger_);
                            }
                            else
                            {
                                // BMP and PNG go to displayImage with their type string, barcodes
                                // go to barcodeEvent as text, and any other type is dropped
                                // without a callback.
                                switch (imageType_)
                                {
                                    case C3_IMAGETYPE_BMP :
                                        // no break here !
                                    case C3_IMAGETYPE_PNG :
                                        logger_.info("C3NET EXT DISPLAY IMAGE" +
                                                ", TYPE " + imageType_.getType()
                                                + " SIZE " + rest.length
                                                + " bytes ...");

                                        JC3ApiUtils.invokeCallbacksExtended(callbacksExt,
                                                JC3ApiInterface.JC3ApiCallbacksExtMethods.displayImage(),
                                                        new Object[] {rest,
                                                    imageType_.getType()}, logger_);
                                        break;

                                    case C3_IMAGETYPE_BARCODE :
                                        String barcodeData =
                                            JC3ApiUtils.bytes2String(rest);

                                        if (barcodeSymbology_ == null)
                                        {
                                        	// An unknown symbology is substituted so the log and
                                        	// the callback always get a non-null value.
                                        	barcodeSymbology_ = C3BarcodeSymbologies.C3_BARCODESYMBOLOGY_UNKNOWN;
                                        }

                                        String logMsg = "C3NET EXT BARCODE EVENT `"
                                                + barcodeData
                                                + "' ("
                                                + barcodeSymbology_.getSymbology()
                                                + ")";

                                        logger_.info(logMsg);

                                        JC3ApiUtils.invokeCallbacksExtended(callbacksExt,
                                                JC3ApiInterface.JC3ApiCallbacksExtMethods.barcodeEvent(),
                                                        new Object[] {barcodeData,
                                                    barcodeSymbology_}, logger_);
                                        break;

                                    default :
                                        break;
                                }
                            }
                        }

                        // image contents is now reset for next image
                        imageContents_.clear();
                        // Type, encoding and symbology are reset with the buffer, so each image
                        // needs its own mode 7 description.
                        imageType_ = null;
                        imageEncoding_ = null;
                        barcodeSymbology_ = null;
                    }
                }

                // Modes 5 and 6 always count as handled; any other display mode leaves completed
                // false and is answered by the legacy path.
                completed = true;
            }

            if (completed)
            {
                // 'D' is appended only when handled, so a fallback to the legacy path never sends
                // two replies.
                txBuff.append('D');
            }

            retVal = completed;
        }
        else if ((cmd == 83)
                && (rxFrame_.getDataLength() >= 2))
        {
            // For string entry, byte 1 is the maximum length, passed on as maxLen and used to cut
            // the text.
            int mode = rxFrame_.getBuffer()[1] & 0xFF;

            byte[] rest = rxFrame_.slice(2, rxFrame_.getDataLength() - 2);

            String xmlPosMessage = JC3ApiUtils.bytes2String(rest);

            int[] ret = new int[1];
            StringBuffer text = new StringBuffer();

            // try cashback first, then JSON
            retVal = processCashbackGetString(text, mode, xmlPosMessage, ret,
                    callbacks_, logger_);
            // If neither the cashback nor the JSON handler takes the message, false is returned
            // with txBuff empty, and the legacy getString answers.
            if (! retVal)
            {
                retVal = JsonCallback.processJsonGetString(
                    text, mode, xmlPosMessage, ret, callbacks_, logger_);
            }

            if (retVal)
            {
                logger_.info("C3NET EXT GETSTRING STR `" + text.toString()
                        + "', RET (" + C3Keys.getInfo(ret[0]) + ")");

                // The text is cut to the maximum length exactly as in the legacy path.
                if (text.length() > mode)
                {
                    text.delete(mode, text.length());
                }

                // Same reply layout as the legacy string reply: 'S', the status, then text or 0
                // only for status 18.
                txBuff.append('S');
                txBuff.append(ret[0]);

                if (ret[0] == 18)
                {
                    if (text.length() > 0)
                    {
                        txBuff.append(text.toString());
                    }
                    else
                    {
                        // prepare with len = 0
                        txBuff.append(0);
                    }
                }
            }
        }
        // Processing GetString "shortcut" for cashback / json

        else if ((cmd == 71)
                && (rxFrame_.getDataLength() >= 2))
        {
            // supported actions:
            //   - GET FINAL AMOUNT
            if (rxFrame_.getBuffer()[1] == (byte) 'M')
            {
                // Layout: byte 1 'M', byte 2 flag, bytes 3–6 length L (at least 5), total L + 7;
                // byte 7 tag 'm', bytes 8–11 length L2, card data from byte 12. With 10 card
                // bytes, L2 is "0010", L is 15 and the frame has 22 bytes.
                boolean success = false;

                if (rxFrame_.getDataLength() >= 7)
                {
                    String tmp = JC3ApiUtils.bytes2String(
                            rxFrame_.slice(3, 4));

                    if (JC3ApiUtils.isN(tmp))
                    {
                        int length = Integer.parseInt(tmp);

                        if ((length >= 5)
                                && (rxFrame_.getDataLength() == length + 7))
                        {
                            if (rxFrame_.getBuffer()[7] == (byte) 'm')
                            {
                                tmp = JC3ApiUtils.bytes2String(rxFrame_.slice(8,
                                        4));

                                if (JC3ApiUtils.isN(tmp))
                                {
                                    int length2 = Integer.parseInt(tmp);

                                    if (rxFrame_.getDataLength() >= length2 + 12)
                                    {
                                        success = true;

                                        String flag = JC3ApiUtils
                                                .bytes2String(rxFrame_.slice(2,
                                                        1));

                                        String cardData = JC3ApiUtils.bytes2String(
                                                rxFrame_.slice(12, length2));

                                        logger_.info(
                                                "C3NET EXT GENERIC CALLBACK" +
                                                " - GET FINAL AMOUNT");

                                        // output argument for the amount
                                        LongBuffer amount = LongBuffer
                                                .allocate(1);
                                        // -1 marks the amount as not set, so an amount the
                                        // callback leaves unchanged is never sent.
                                        amount.put(0, -1);

                                        Object retCode =
                                                JC3ApiUtils.invokeCallbacksExtended(
                                                        callbacksExt,
                                                        JC3ApiInterface.JC3ApiCallbacksExtMethods
                                                                .getFinalAmount(),
                                                        new Object[] { amount,
                                                                flag, cardData },
                                                        logger_);

                                        txBuff.append('G');
                                        // The callback result is used only when it is an Integer;
                                        // anything else, including null from a failed call,
                                        // becomes 65.
                                        int status =
                                                (retCode != null)
                                                        && (retCode.getClass()
                                                                .isAssignableFrom(
                                                                        Integer.class))
                                                                                ? (Integer) retCode
                                                                : 65;

                                        // Status 18 gives "0000" and any other status gives
                                        // "3003".
                                        txBuff.append((status == 18)
                                                ? "0000"
                                                : "3003");

                                        // otherwise, send back a zero length
                                        if ((status == 18)
                                                && (amount.get(0) >= 0))
                                        {
                                            // The amount block is a formatN4 total length, 'b', a
                                            // formatN4 length and the digits; a 12-character
                                            // amount gives "0017", "b", "0012" and the 12 digits.
                                            String amountStr = JC3ApiUtils.formatN12l(
                                                    amount.get(0));

                                            // 5 = tag 'b' + 4 digits length
                                            txBuff.append(JC3ApiUtils
                                                    .formatN4(5 + amountStr
                                                            .length()));

                                            txBuff.append('b');
                                            txBuff.append(JC3ApiUtils.formatN4(
                                                    amountStr.length()));

                                            txBuff.append(amountStr);
                                        }
                                        else
                                        {
                                            txBuff.append(JC3ApiUtils
                                                    .formatN4(0));
                                        }
                                    }
                                }
                            } // Amount is present
                            else
                            {
                                // An unknown tag is refused with 'N' but counts as parsed, so the
                                // error branch below does not add a second reply.
                                logger_.warn("C3NET EXT GENERIC CALLBACK" +
                                        " - GET FINAL AMOUNT - TAG NOT SUPPORTED !");

                                txBuff.append('N');

                                // handled: no parsing error
                                success = true;
                            }
                        } // length and total length is OK
                    }
                    // Action tag length is numeric
                }
                // Get Action tag is present

                if (! success)
                {
                    // success is false only when nothing was appended yet, so each generic frame
                    // gets exactly one reply.
                    logger_.warn("C3NET EXT GENERIC CALLBACK" +
                            " PARSING ERROR " + rxFrame_.getDataLength()
                            + " bytes" + ":" + LogUtil.getBinaryToHexDump(
                                    rxFrame_.getBuffer(), 0,
                                    rxFrame_.getDataLength()));

                    txBuff.append('N');
                }
            }
            else
            {
                // Action tag is not present or not set to GET FINAL AMOUNT
                logger_.warn("C3NET EXT GENERIC CALLBACK" +
                        " - ACTION TYPE NOT SUPPORTED !");

                // Non-'M' actions are refused here while retVal stays true, so the legacy path
                // does not answer the same frame again.
                txBuff.append('N');
            }
        }
        // processing GENERIC CALLBACK command

        else
        {
            // Returning false hands the frame to processCallback, which sends its own reply.
            retVal = false;
        }

        if (txBuff.getDataLength() > 0)
        {
            // Nothing was appended for frames the legacy path will handle, so only handled frames
            // are answered here.
            writeCallbackRspn(txBuff.getData());
        }
        // send the callback response

        return retVal;
    }

    /**
     * Process a cashback (Get String)
     *
     * @param retText String buffer for text if any, or <code>null</code>
     * @param maxLen Max length for text
     * @param xmlPosMessage XML Pos message
     * @param retCode Int array of length 1
     * @param callbacks_ JC3ApiCallbacks object, or <code>null</code>
     * @param logger Logger or <code>null</code>
     *
     * @return A boolean to state if method was successful
     */
	public static boolean processCashbackGetString(StringBuffer retText,
	        int maxLen, String xmlPosMessage, int[] retCode,
	        JC3ApiInterface.JC3ApiCallbacks callbacks_, Logger logger)
	{
	    // cashback shortcut for extended callbacks: message starts
	    // with 0x06, followed by a numeric amount (max 12 digits)
        boolean retVal = false;

        // Every argument must be present; otherwise false is returned with retCode unchanged.
        if ((retText != null)
                && (xmlPosMessage != null)
                && (retCode != null) && (retCode.length == 1)
                && (callbacks_ != null))
        {
            // The status defaults to 65 before the checks, so retCode is changed even when this
            // returns false and the JSON handler runs next.
            retCode[0] = 65;

            // Only a string request with a maximum of exactly 12 can be a cashback request.
            if ((maxLen == 12))
            {
                boolean isCashback = false;
                byte[] message = null;

                try
                {
                    // The marker is the first encoded byte; an encoding failure leaves isCashback
                    // false.
                    message = JC3ApiUtils.string2Bytes(xmlPosMessage);
                    isCashback = (message[0] == 0x06);
                }
                catch (UnsupportedEncodingException e)
                {
                    // ignore
                }

                if (isCashback)
                {
                    // The marker is dropped and trailing spaces trimmed, so the marker byte
                    // followed by "1500  " becomes "1500", which must be at most 12 digits.
                    xmlPosMessage
                            = JC3ApiUtils.trimRight(xmlPosMessage.substring(1));

                    if ((xmlPosMessage.length() <= 12)
                            && JC3ApiUtils.isN(xmlPosMessage))
                    {
                        // true is returned only with extended callbacks; the request is still
                        // taken as cashback whatever status the callback gives.
                        retVal = JC3ApiUtils.isCallbacksExtended(callbacks_);

                        if (retVal)
                        {
                            JC3ApiInterface.JC3ApiCallbacksExt extCallbacks =
                                    (JC3ApiInterface.JC3ApiCallbacksExt) callbacks_;

                            // output argument for the amount
                            LongBuffer amount = LongBuffer.allocate(1);
                            // -1 marks the output amount as unset.
                            amount.put(0, -1);

                            Object cashbackCode =
                                    JC3ApiUtils.invokeCallbacksExtended(extCallbacks,
                                            JC3ApiInterface.JC3ApiCallbacksExtMethods.getCashback(),
                                                    new Object[] {amount,
                                                Long.parseLong(xmlPosMessage)},
                                                        logger);

                            if ((cashbackCode != null)
                                && cashbackCode.getClass().isAssignableFrom(Integer.class))
                            {
                                // A non-Integer or null result keeps the default status 65.
                                retCode[0] = ((Integer) cashbackCode).intValue();
                            }

                            // The amount is returned as text only for status 18 with an amount
                            // that was actually set.
                            if ((retCode[0] == 18)
                                    && (amount.get(0) >= 0))
                            {
                                retText.append(JC3ApiUtils.formatN12l(amount.get(
                                        0)));
                            }
                        }
                    }
                }
            }
        }

        return retVal;
	}

    /**
     * C/3 callback processing routine (with or without polling management).
     *
     * @throws CommException When connection fails or a specific exception
     * @throws UnsupportedEncodingException If an unsupported character encoding
     *         is caught while performing a string conversion
     */
    protected void processCallbackWithLock()
        throws CommException, UnsupportedEncodingException
    {
        // The lock is held for the whole callback, so the key thread cannot run a getKey at the
        // same time.
        if (pollKeyInThread_)
        {
            // lock during a callback, so as not to have a getKey() processed
            callbacksLock_.lock();
        }
        try
        {
            // C/3 extended callback processing (if enabled)
            // if not, legacy callback processing is done instead
            if ((! JC3ApiUtils.isCallbacksExtended(callbacks_))
                    || (! processCallbackExt()))
            {
                processCallback();
            }
        }
        finally
        {
            // The unlock is in finally so a callback exception cannot leave the key thread blocked
            // on the lock.
            if (pollKeyInThread_)
            {
                callbacksLock_.unlock();
            }
        }

        return;
    }

    /**
     * End of C3NET transaction callback processing routine. The C/3 result
     * headers and optional data are extracted, based on the C/3 operation.
     *
     * @param c3Cmde C/3 command
     * @param c3Rspn C/3 result
     *
     * @return <code>true</code> if frame looks correct
     */
    protected boolean processResponse(JC3ApiC3Cmde c3Cmde, JC3ApiC3Rspn c3Rspn)
        throws UnsupportedEncodingException
    {
        List<JC3ApiUtils.IndexLength> hideAreas = null;

        // Hide areas are collected only at debug level, where the masked frame is dumped at the
        // end.
        if (logger_.isDebugEnabled())
        {
            hideAreas = new LinkedList<JC3ApiUtils.IndexLength>();
            for (JC3ApiUtils.IndexLength hideArea :
                JC3ApiUtils.C3RSPN_HIDE_AREAS)
            {
                hideAreas.add(hideArea);
            }
        }
        // debug level is used to properly display C/3 response

        int c3RspnLength =
                params_.isC3ApiExtended() ? 1024 : 512;

        // remaining bytes up to 1024
        int c3RspnResLength = 1024 - c3RspnLength;

        // The header area always spans 1024 bytes after 'E' (512 + 512, or 1024 + 0 when
        // extended), so the first length field is at index 1025 and extra data starts at 1029.
        int rspnLength = c3RspnLength + c3RspnResLength + 1; // + 1 for "E"

        int extraDataLengthIndex = rspnLength; // <-- where we store the extra data length
        int extraDataIndex = rspnLength + 4; // <-- where "extra data" starts

        boolean error = false;

        // Transparent operations need one 4-byte length field (minimum 1029 bytes); ticket
        // operations need two (minimum 1033).
        if ((c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_OPEN)
                || (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC)
                || (c3Operation_ == JC3ApiConstants.C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON))
        {
            // APDU(exec) and JSON(exec/openTransparentMode)
            rspnLength += 4; // + 4 for length of data
        }
        else
        {
            rspnLength += 8; // + 4 for length of each ticket
        }

        // A frame below the minimum leaves c3Rspn untouched and is reported as an error.
        if (rxFrame_.getDataLength() >= rspnLength)
        {
            // set in any case, necessary for resilience operations
            c3Rspn.setBuffer(rxFrame_.slice(1, c3RspnLength));

            // For APDU operations the frame must hold at least 1029 + L bytes, so L = 20 needs
            // 1049; a zero length sets no APDU.
            if ((c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_OPEN)
                    || (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC))
            {
                String earlyApdu = JC3ApiUtils.bytes2String(rxFrame_.slice(
                        extraDataLengthIndex, 4));

                if (! JC3ApiUtils.isN(earlyApdu))
                {
                    logger_.warn("APDU length not numeric !");
                    error = true;
                }
                else
                {
                    int apduLength = Integer.parseInt(earlyApdu);

                    if (rxFrame_.getDataLength() < extraDataIndex + apduLength)
                    {
                        logger_.warn("C3NET response too short (APDU) ! ("
                                + rxFrame_.getDataLength() + " bytes)");
                        error = true;
                    }
                    else if (apduLength > 0)
                    {
                        byte[] apdu = rxFrame_.slice(extraDataIndex,
                                apduLength);

                        c3Rspn.setApdu(apdu);
                    }
                }
            }

            // division differs for JSON (response and PCI hide areas)
            else if (c3Operation_ == C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON)
            {
                // JSON uses the same layout and minimum-length check as the APDU case, then
                // decodes the bytes as text.
                String jsonLengthStr = JC3ApiUtils.bytes2String(rxFrame_.slice(
                        extraDataLengthIndex, 4));

                if (! JC3ApiUtils.isN(jsonLengthStr))
                {
                    logger_.warn("JSON length not numeric !");
                    error = true;
                }
                else
                {
                    int jsonLength = Integer.parseInt(jsonLengthStr);

                    if (rxFrame_.getDataLength()
                            < extraDataIndex + jsonLength)
                    {
                        logger_.warn("C3NET response too short (JSON) ! ("
                                + rxFrame_.getDataLength() + " bytes)");
                        error = true;
                    }
                    else if (jsonLength > 0)
                    {
                        String json = JC3ApiUtils.bytes2String(rxFrame_.slice(
                            extraDataIndex, jsonLength));

                        c3Rspn.setJson(json);
                    }
                }
            }
            else
            {
                // Plutos operation

                // customer ticket
                String earlyTicket =
                        JC3ApiUtils.bytes2String(rxFrame_.slice(extraDataLengthIndex, 4));

                // Layout: customer length at 1025, customer data from 1029, merchant length at
                // 1029 + Lc, merchant data from 1033 + Lc.
                if (! JC3ApiUtils.isN(earlyTicket))
                {
                    logger_.warn("Customer ticket length not numeric !");
                    error = true;
                }
                else
                {
                    int ticketLength = Integer.parseInt(earlyTicket);
                    // Room is needed for the customer data and the merchant length field that
                    // follows it.
                    if (rxFrame_.getDataLength() < extraDataIndex + ticketLength + 4)
                    {
                        logger_.warn(
                                "C3NET response too short (customer ticket) ! ("
                                        + rxFrame_.getDataLength()
                                        + " bytes)");
                        error = true;
                    }
                    else
                    {
                        if (ticketLength > 0)
                        {
                            String ticket = JC3ApiUtils
                                    .bytes2String(
                                            rxFrame_.slice(extraDataIndex, ticketLength));

                            c3Rspn.setCustomerTicket(ticket);
                        }

                        // merchant ticket
                        int merchantLengthIndex = extraDataLengthIndex + ticketLength + 4;
                        earlyTicket = JC3ApiUtils.bytes2String(rxFrame_.slice(
                        		merchantLengthIndex, 4));
                        if (! JC3ApiUtils.isN(earlyTicket))
                        {
                            logger_.warn("Merchant ticket length not numeric !");
                            error = true;
                        }
                        else
                        {
                            int merchantTicketLength = Integer.parseInt(earlyTicket);
                            int merchantTicketIndex = merchantLengthIndex + 4;
                            // Unlike the APDU and JSON checks, the total must match exactly: Lc =
                            // 100 and Lm = 50 need exactly 1183 bytes.
                            if (rxFrame_.getDataLength() != merchantTicketIndex + merchantTicketLength)
                            {
                                logger_.warn(
                                        "C3NET response too short (merchant ticket) ! ("
                                                + rxFrame_.getDataLength()
                                                + " bytes)");
                                error = true;
                            }
                            else if (merchantTicketLength > 0)
                            {
                                String ticket = JC3ApiUtils
                                        .bytes2String(rxFrame_.slice(
                                        		merchantTicketIndex,
                                                merchantTicketLength));

                                c3Rspn.setMerchantTicket(ticket);

                                if (logger_.isDebugEnabled())
                                {
                                	// hide merchant ticket contents in debug log
                                    int index = merchantLengthIndex + 3;
                                    // An area the size of the merchant ticket is added so the
                                    // debug dump masks it.
                                    hideAreas.add(new JC3ApiUtils.IndexLength(index, merchantTicketLength));
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            logger_.warn("C3NET response too short (overall) ! ("
                    + rxFrame_.getDataLength() + " bytes)");
            error = true;
        }

        if (error)
        {
            // On any error the whole received frame is dumped at warn level, and processResponse
            // returns false, which process turns into status 1.
            logger_.warn(
                    "Frame error ! Read " + rxFrame_.getDataLength()
                            + " bytes" + ":" + LogUtil.getBinaryToHexDump(
                                    rxFrame_.getBuffer(), 0,
                                    rxFrame_.getDataLength()));
        }
        else if (logger_.isDebugEnabled())
        {
            // Extended responses add their own tag areas to the masked regions.
            if (params_.isC3ApiExtended()
                    && (c3Rspn instanceof JC3ApiC3RspnExt))
            {
                JC3ApiC3RspnExt c3RspnExt = (JC3ApiC3RspnExt) c3Rspn;

                // add extension tags to hide areas
                c3RspnExt.addcExtensionHideAreas(hideAreas);
            }

            // start at index 1
            byte[] maskedRxFrame = JC3ApiUtils.pciMaskBuffer(
                        rxFrame_.getData(), hideAreas, 1);

            logger_.debug("Rx C3NET frame (" + maskedRxFrame.length
                    + " bytes)" + ":" + LogUtil.getBinaryToHexDump(
                            maskedRxFrame, 0, maskedRxFrame.length));
        }

        // The response fields set before an error stay set even when false is returned.
        return ! error;
    }
}
