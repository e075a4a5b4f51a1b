package com.alnolix.fr.jc3api.concert;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ReadTimeoutException;
import com.alnolix.de.jcomm.TimeoutRestorer;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.de.jutils.Timer;
import com.alnolix.fr.jc3api.JC3ApiC3ConnectionAsync;

import org.apache.log4j.Logger;

/**
 * Implementation of the Concert Protocol.
 * 
 */
public class JC3ApiConcertConnection extends JC3ApiC3ConnectionAsync {

    public JC3ApiConcertConnection(Connection conn, Logger logger) throws CommException {
        super(conn, logger);
        decoratorName_ = "Protocol Concert Connection (";
        decoratorName_ += getConnectionName();
        decoratorName_ += ")";
    }

    /**
     * Enumeration to simplify read state management.
     */
    enum READ_STATES {
        UNSET, RX_ENQ, RX_DATA_STX, RX_DATA, RX_DATA_DLE, RX_DATA_LRC, RX_EOT, RX_END, TX_ACK_ENQ, TX_ACK_DATA, TX_NAK
    }

    /**
     * Enumeration to simplify write state management.
     */
    enum WRITE_STATES {
        UNSET, TX_ENQ, TX_DATA, TX_RESTART, TX_EOT, TX_END, RX_ACK_ENQ, RX_ACK_DATA
    }

    @Override
    protected int doWrite(byte[] data) throws CommException {
        // Null or empty data writes nothing on the line and returns 0, so no ENQ handshake starts.
        if ((data == null) || (data.length == 0))
            return 0;

        ByteBuffer out = new ByteBuffer();
        
        // create concert protocol frame

        // prepare frame header (STX)
        out.append((byte) 2);

        // now append the data, escaping ETX and DLE with a DLE

        for (int i = 0; i < data.length; i++) {
            // ETX (3) and DLE (16) inside the payload get a DLE prefix so the receiver does not
            // take them as the frame end. For example, 41 03 is sent as 41 10 03.
            if ((data[i] == 3) || (data[i] == 16))
                out.append((byte) 16);
            out.append(data[i]);
        }


        // prepare frame footer (ETX), LRC is computed over everything after STX

        out.append((byte) 3);
        // The LRC is an XOR over every byte after STX, including the DLE escapes and the ETX. For
        // data {0x41} the frame is 02 41 03 and the LRC is 0x41 ^ 0x03 = 0x42.
        byte crc = calcLrc(out.getArray(), 1, out.getLength() - 1);
        out.append(crc);

        // write and check to all our data written
        if (writeFrame(out) == out.getLength()) {
            // The caller gets the unframed length, and only when writeFrame reports that the whole
            // frame was acknowledged. Any partial result counts as nothing written.
            return data.length;
        }
        return 0;
    }

    /** 
     * Write the frame according to the specification.
     * 
     * 1. Send ENQ
     * 
     * 2. Wait for ACK
     * 3. Send Data
     * 4. Wait for ACK (or timeout)
     * 5. Send EOT
     * 
     * A missing or unexpected acknowledgement is retried; after the third
     * failure EOT is sent and the frame is given up.
     * 
     * @return the frame length if the data was acknowledged, 0 otherwise
     */
    protected int writeFrame(ByteBuffer out) throws CommException {

        WRITE_STATES state = WRITE_STATES.TX_ENQ;
        WRITE_STATES stateBefore = WRITE_STATES.UNSET;
        
        byte[][] response = new byte[][] { new byte[1] };   // one byte response
        // A single counter covers both missing ENQ acknowledgements and missing data
        // acknowledgements, and it is never reset inside the loop. Three failures in total, in any
        // mix, end the frame.
        int tentative = 0;
        // This stays 0 unless the data frame itself receives an ACK, so giving up after retries
        // returns 0.
        int written = 0;
        int localRead;

        while (state != WRITE_STATES.TX_END) {
            if (stateBefore != state) {
                logger_.debug("Tx State : " + state.name());
                stateBefore = state;
            }

            switch (state) {
                case TX_ENQ:
                    // send ENQ
                    getConnection().pedanticWrite(ENQ);
                    state = WRITE_STATES.RX_ACK_ENQ;
                    break;
                    
                case TX_DATA:
                    // send DATA
                    getConnection().pedanticWrite(out);
                    state = WRITE_STATES.RX_ACK_DATA;
                    break;
                    
                case TX_EOT:
                    // Sending at the end of the transmission
                    getConnection().pedanticWrite(EOT);
                    state = WRITE_STATES.TX_END;
                    break;

                // A failed ENQ, or a data frame with no reply, abandons the exchange with EOT and
                // waits 700 ms before a fresh ENQ.
                case TX_RESTART:
                    getConnection().pedanticWrite(EOT);
                    
                    // wait 700 ms before restarting with a new ENQ
                    Timer t = new Timer(700L);
                    t.waitUntilExpired();

                    state = WRITE_STATES.TX_ENQ;
                    break;

                case RX_ACK_ENQ:
                case RX_ACK_DATA:

                    // wait for ACK
                    TimeoutRestorer timeoutRestorer = new TimeoutRestorer(this);
                    
                    try {
                        // Acknowledgement reads use the dedicated ACK wait timeouts. The restorer
                        // in the finally block puts the previous timeouts back even when read
                        // throws.
                        configureAckWaitTimeouts();
                        localRead = getConnection().read(response[0], 1);
                    } finally {
                        timeoutRestorer.restore();
                    }

                    // A read of 0 bytes means the wait timed out. The state stays RX_ACK_* so the
                    // retry logic below runs.
                    if (localRead == 0) {
                        logger_.warn("no response!");
                    } else if (response[0][0] == 6) { // ACK
                        switch (state) {
                            case RX_ACK_ENQ:
                                state = WRITE_STATES.TX_DATA;
                                break;
                            case RX_ACK_DATA:
                                written = out.getLength();
                                state = WRITE_STATES.TX_EOT;
                                break;
                        }
                    } else {
                        logger_.warn("NAK/junk received! 0x" + LogUtil.getByteToHexStr(response[0][0]));
                    }

                    // Still being in an RX_ACK state here means the acknowledgement was not
                    // received.
                    if (state == WRITE_STATES.RX_ACK_ENQ
                            || state == WRITE_STATES.RX_ACK_DATA) {
                        // there are two different states when retries
                        // are attempted...
                        if (++tentative < 3) {
                            logger_.warn("Retry " + tentative + "/3");
                            switch (state) {
                                case RX_ACK_ENQ:
                                    state = WRITE_STATES.TX_RESTART;
                                    break;
                                case RX_ACK_DATA:
                                    // No reply to the data goes through a full restart. A negative
                                    // reply (NAK or junk) resends the same frame directly, without
                                    // a new ENQ.
                                    if (localRead == 0) {
                                        // we are in RX_ACK_DATA, the write
                                        // failed,
                                        // so restart the process
                                        state = WRITE_STATES.TX_RESTART;
                                    } else {
                                        state = WRITE_STATES.TX_DATA;
                                    }
                                    break;
                            }
                        } else {
                            // After the third failure EOT is still sent to close the session, and
                            // written keeps its value of 0.
                            state = WRITE_STATES.TX_EOT;
                        }
                    }

                    break;
            }
        }
        return written;
    }

    /**
     * Calculate lrc for given bytes
     * 
     * @param bytes
     *            to get lrc for
     * @param offset
     *            of these bytes
     * @param len
     *            of these bytes
     * @return calculated lrc byte
     */
    protected static byte calcLrc(byte[] bytes, int offset, int len) {
        byte currentLRC = 0;

        // For len 0 the result is 0. Callers must keep offset + len within the array.
        for (int i = 0; i < len; i++)
            currentLRC = (byte) (currentLRC ^ bytes[offset + i]);

        return currentLRC;
    }

    /**
     * Reads data through the asynchronous base implementation.
     * 
     * @param bytes
     *            buffer to receive the data
     * @param len
     *            data expected
     * @return number of bytes actually read
     * @throws CommException
     */
    @Override
    protected int doRead(byte[] bytes, int len) throws CommException {
        return super.doRead(bytes, len);
    }

    /**
     * Reads one frame of data. Blocks until EOT received for the complete
     * frame or no ENQ is pending. The received data is appended to the read cache.
     * 
     * @see #writeFrame(ByteBuffer)
     * 
     * @param bytes expecting
     *            in bytes or less for one frame
     * @throws CommException
     */
    @Override
    protected void readFrame(int bytes) throws CommException {
        byte[][] rx = new byte[][] { new byte[1] };
        ByteBuffer dataBuffer = new ByteBuffer();
        // A frame is ENQ, then STX, then escaped data, then ETX, then LRC, then EOT. Each stage
        // reads one byte.
        READ_STATES state = READ_STATES.RX_ENQ;
        READ_STATES stateBefore = READ_STATES.UNSET;
        byte crc = 0;
        boolean startError = false;

        while (state != READ_STATES.RX_END) {
            if (stateBefore != state) {
                // Don't log the ENQ state
                if (state != READ_STATES.RX_ENQ) {
                    logger_.debug("Rx State : " + state.name());
                }
                stateBefore = state;
            }

            switch (state) {
                case RX_ENQ:
                case RX_DATA_STX:
                case RX_DATA:
                case RX_DATA_DLE:
                case RX_DATA_LRC:
                case RX_EOT:
                    TimeoutRestorer timeoutRestorer = new TimeoutRestorer(this);
                    
                    try {
                        // for any state except RX_ENQ use inter char timeout
                        if (state != READ_STATES.RX_ENQ) {
                            configureInterCharTimeouts();
                        }

                        int localRead = getConnection().read(rx[0], 1);
                        if (localRead == 0) {
                            // No ENQ within the timeout is not an error: the method returns and
                            // adds nothing to the read cache.
                            if (state == READ_STATES.RX_ENQ) {
                                // no ENQ pending...
                                state = READ_STATES.RX_END;
                            } else {
                                logger_.warn("Rx timeout in state " + state.name());
                                throw new ReadTimeoutException(getName());
                            }
                        }
                    } finally {
                        timeoutRestorer.restore();
                    }
                    break;
                default:
            }

            switch (state) {
                case RX_ENQ:
                    warnForNonExpectedByte(rx[0][0], (byte) 5, "ENQ");
                    // Bytes other than ENQ are logged and dropped, and reading continues in
                    // RX_ENQ.
                    if (rx[0][0] == 5) {
                        state = READ_STATES.TX_ACK_ENQ;
                    }
                    break;
                case RX_DATA_STX:
                    warnForNonExpectedByte(rx[0][0], (byte) 2, "STX");
                    // do not change state to reach a proper error handling
                    if ((rx[0][0] == 2)) {
                        state = READ_STATES.RX_DATA;
                    } else {
                        startError = true;
                    }
                    break;
                case RX_DATA:
                    // The running LRC includes DLE escapes and the ETX, matching how doWrite
                    // computes it.
                    crc ^= rx[0][0];
                    if ((rx[0][0] == 16)) { // DLE
                        state = READ_STATES.RX_DATA_DLE;
                    } else if ((rx[0][0] == 3)) { // ETX
                        state = READ_STATES.RX_DATA_LRC;
                    } else {
                        dataBuffer.append(rx[0][0]);
                    }
                    break;
                case RX_DATA_DLE:
                    // The byte after a DLE is always kept as data, even when it is not ETX or DLE;
                    // such a case is only logged.
                    crc ^= rx[0][0];
                    dataBuffer.append(rx[0][0]);
                    if ((rx[0][0] != 16) && (rx[0][0] != 3)) {
                        logger_.warn("Got 0x10 0x" + LogUtil.getByteToHexStr(rx[0][0]) + " in frame!");
                    }
                    state = READ_STATES.RX_DATA;
                    break;
                case RX_DATA_LRC:
                    // On a bad LRC or a bad start byte the partial data is discarded and a NAK is
                    // sent. The sender may then retransmit starting from STX.
                    if ((rx[0][0] != crc)) {
                        logger_.warn("LRC 0x" + LogUtil.getByteToHexStr(rx[0][0]) + " != 0x" + LogUtil.getByteToHexStr(crc) + ", sending NAK");
                        dataBuffer.clear(); 
                        state = READ_STATES.TX_NAK;
                    } else if (startError) {
                        logger_.warn("Got bad STX, sending NAK");
                        dataBuffer.clear();
                        state = READ_STATES.TX_NAK;
                    } else {
                        logger_.debug("LRC check successful 0x" + LogUtil.getByteToHexStr(rx[0][0]));
                        state = READ_STATES.TX_ACK_DATA;
                    }
                    break;
                case RX_EOT:
                    warnForNonExpectedByte(rx[0][0], (byte) 4, "EOT");
                    // Any byte ends the frame here; a byte other than EOT is only logged.
                    state = READ_STATES.RX_END;
                    break;
                case TX_ACK_ENQ:
                    getConnection().pedanticWrite(ACK);
                    state = READ_STATES.RX_DATA_STX;
                    break;
                case TX_NAK:
                    getConnection().pedanticWrite(NAK);
                    crc = 0;
                    startError = false;
                    state = READ_STATES.RX_DATA_STX;
                    break;
                case TX_ACK_DATA:
                    getConnection().pedanticWrite(ACK);
                    // Data reaches the read cache only after the ACK has been sent, so rejected
                    // frames never appear there.
                    readCache_.append(dataBuffer);
                    state = READ_STATES.RX_EOT;
                    logger_.debug("Got ETX, ACK sent, waiting for EOT." + " Now having " + readCache_.getLength() + " bytes in cache");
                    break;
            }
        }
    }

}
