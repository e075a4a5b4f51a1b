/*
 * Moves byte messages over a PhysicalInterface with a block protocol that acknowledges each frame.
 * send cuts the data into blocks of blockSize bytes and frames each one with STX, a block number,
 * ETX and a two-byte CRC; the first frame also carries the total length and block size. After each
 * frame send waits for ACK or NAK and resends up to three times. recv mirrors this: readHeader and
 * readFirstBlock parse and check the first frame, readNextBlock checks each later one, and recv
 * answers ACK or NAK and assembles the payload. The static blockSize is shared by all instances,
 * and readHeader can change it.
 */
package com.sylavex;

import com.sylavex.allpos.controller.AllPosClient;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.util.Locale;
import java.util.logging.Level;

public final class NspTransfer {
    private static final int baseTimeout = 2000;
    private static final int ackTimeout = 3500;
    private static final int shortTimeout = 1500;
    private static final int headerLength = 8;
    /**
     * Not final: readHeader raises it to 32768 when a received header carries a mode of 5 or more.
     * Because it is static, the larger size then applies to every later send in the process,
     * including the size of send's frame buffer.
     */
    private static int blockSize = 2048;
    private static final short firstBlockMarker = 4;
    private static final short maxMessageType = 32;
    private static final short stxByte = 2;
    private static final short etxByte = 3;
    private static final short ackValue = 6;
    private static final int smallTransferLimit = 10;
    /**
     * One-byte replies: ackFrame holds ACK (6) and nakFrame holds NAK (0x15); readHeader also
     * drops either byte when it appears at the start of a header.
     */
    private static final byte[] ackFrame = {(byte) ackValue};
    private static final byte[] nakFrame = {0x15};
    /**
     * Optional UI sink for transfer progress; send posts messages only when this and its callback
     * are both non-null.
     */
    public static AllPosClient terminalClient = null;
    private final PhysicalInterface link;
    
    
    public NspTransfer(final PhysicalInterface physicalInterface){
        this.link = physicalInterface;
    }
    
    /**
     * Reads the 8-byte first-frame header (STX, mode, 4-byte length, 2-byte block size) into
     * headerBuffer and stores the decoded total length in messageLength. Returns 0 when any read
     * times out and 1 for a valid header. Returns -1 on a broken link or an invalid header: no
     * STX, a mode above 32, or a length outside 1..10,000,000.
     */
    private int readHeader(final byte[] headerBuffer, final IntRef messageLength, int timeout) {
	if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
        {
             SylavexLogger.sylavexLogger.fine("NSP::readHeader() header recv before");
        }

        int totalReceived = 0;
        while (totalReceived < headerLength) {
            int sizeToReceive = headerLength- totalReceived;
            final int received = link.receive(headerBuffer, totalReceived, sizeToReceive, timeout);
            
            if ( received < 0) {
                 SylavexLogger.sylavexLogger.warning("NSP::readHeader() broken connection");
                return -1;
            } else if (received == 0) {
                 SylavexLogger.sylavexLogger.warning("NSP::readHeader() TimeOut");
                return 0;
            } else {
                 if (SylavexLogger.sylavexLogger.isLoggable( Level.FINE))
                {
                     SylavexLogger.sylavexLogger.fine( "NSP::readHeader() "
                            + received + " chars received" );
                }
            }
            totalReceived += received;

            // A stray ACK or NAK at the front is removed by shifting the bytes one place left and
            // shrinking the count, so the loop reads one more byte. Only headerBuffer[0] is
            // checked, so at most one such byte is dropped per read.
            if ( headerBuffer[0] == ackValue) { // trashing unexpected ack
                 SylavexLogger.sylavexLogger
                        .warning("NSP::readHeader() Multiple ACK received") ;
                for (int i = 0; i < totalReceived - 1; i++) {
                    headerBuffer[i] = headerBuffer[i + 1];
                }
                totalReceived -= 1;
                headerBuffer[totalReceived] = 0;
            } else if ( headerBuffer[0] == nakFrame[0]) {
                 SylavexLogger.sylavexLogger
                        .warning("NSP::readHeader() Trash beginning NAK");
                for (int i = 0; i < totalReceived - 1; i++) {
                    headerBuffer[i] = headerBuffer[i + 1];
                }
                totalReceived -= 1;
                headerBuffer[totalReceived] = 0;
            }
            // Once part of the header has arrived, the remaining reads wait only shortTimeout
            // instead of the caller's timeout.
            if (totalReceived < headerLength)
                timeout = shortTimeout;
        }
        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
             SylavexLogger.sylavexLogger.fine("NSP::readHeader() header recv after");
        }

        if ((headerBuffer[0] & 0xff) != stxByte) {
             SylavexLogger.sylavexLogger  .warning("NSP::readHeader() bad mess 2");
        } else {
            final int transferMode = (int) (headerBuffer[1] & 0xff);
            if (transferMode > maxMessageType) {
                 SylavexLogger.sylavexLogger  .warning("NSP::readHeader() bad mess 3");
            } else {
                if (transferMode >= 0x05)
                    blockSize = 32768;

                // Big-endian total length from bytes 2..5; for example 00 00 13 88 gives 5000.
                messageLength.value = ((headerBuffer[2] & 0xff) << 24) +
                        ((headerBuffer[3] & 0xff) << 16)
                        + ((headerBuffer[4] & 0xff) << 8) +
                        (headerBuffer[5] & 0xff);

                if ((messageLength.value <= 0) || (messageLength.value > 10000000)) {
                     SylavexLogger.sylavexLogger
                            .warning("NSP::readHeader() bad length: "
                                    + messageLength.value);
                }                else
                    return 1;
            }
        }
        return -1;
    }

    /**
     * Reads one later frame of exactly nbByteToRead bytes (STX, 2-byte block number, data, ETX,
     * 2-byte CRC). It returns the frame only if the frame starts with STX, carries
     * expectedBlockNumber and passes ByteUtils.checkCrc over all but the last two bytes. A
     * timeout, a broken link or a failed check gives null.
     */
    private byte[] readNextBlock(final int nbByteToRead, final int expectedBlockNumber) {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
             SylavexLogger.sylavexLogger
                    .fine("NSP::readNextBlock() start, nbByteToRead: " + nbByteToRead);
        }

        // The wait grows with frame size: a 2054-byte frame first waits 2000 + 513 = 2513, and
        // later reads wait shortTimeout plus a quarter of the bytes still missing.
        int timeOut = baseTimeout + (nbByteToRead / 4);
        int totalReceived = 0;
        final byte[] receiveBuffer = new byte[nbByteToRead];
        while (totalReceived != nbByteToRead) {
            final int sizeToReceive = nbByteToRead
                    - totalReceived;
            final int received = link.receive(receiveBuffer, totalReceived, sizeToReceive,timeOut);
            if (received < 0) {
                 SylavexLogger.sylavexLogger  .warning("NSP::readNextBlock() broken connection");
                return null;
            } else if (received == 0) {
                 SylavexLogger.sylavexLogger  .warning("NSP::readNextBlock() TimeOut");
                return null;
            } else {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
                    SylavexLogger.sylavexLogger
                            .fine("NSP::readNextBlock() RECV2 FROM COM 3");
                }
            }
            totalReceived += received;
            timeOut = shortTimeout + ((nbByteToRead - totalReceived) / 4);
            if (received < 0) {
                break;
            }
        }

        if ((receiveBuffer[0] & 0xff) != stxByte) {
             SylavexLogger.sylavexLogger
                    .warning("NSP::readNextBlock() bad mess 2");
            return null;
        }
        final int blockNumber = ((receiveBuffer[1] & 0xff) << 8)
                + (receiveBuffer[2] & 0xff);
        if (blockNumber != expectedBlockNumber) {
            SylavexLogger.sylavexLogger.warning( "NSP::readNextBlock() bad bloc: (" + blockNumber
                    + ") != ("
                    + expectedBlockNumber
                    + ")");
            return null;
        }

        // The CRC is stored big-endian in the last two bytes; the ETX byte before it is not
        // compared separately.
        final int crc = (receiveBuffer[nbByteToRead - 2] & 0xff) * 256 + (receiveBuffer[nbByteToRead - 1] & 0xff);
        return ByteUtils.checkCrc(receiveBuffer, nbByteToRead - 2, crc)?receiveBuffer:null;
    }

    /**
     * Reads and checks the whole first frame: the header through readHeader, then the block-0
     * body. Results go out through the IntRefs: dataLength gets the total message length,
     * receivedBlockSize the sender's block size, blockCount the number of blocks, and
     * payloadLength the body size after the header. Returns the body (block number, data, ETX,
     * CRC), or null on any failure.
     */
    private byte[] readFirstBlock(final IntRef dataLength, final IntRef payloadLength, final IntRef blockCount,final IntRef receivedBlockSize, int initialTimeout) {
        if ( SylavexLogger.sylavexLogger.isLoggable(Level.FINE) ) {
             SylavexLogger.sylavexLogger.fine("NSP::readFirstBlock() start " + initialTimeout);
        }

        final byte[] headerBuffer =new byte[headerLength];
        final int headerStatus = readHeader( headerBuffer, dataLength, initialTimeout);
        if (headerStatus <= 0) {
            return null;
        }
        receivedBlockSize.value = ((headerBuffer[6] & 0xff) << 8)
                + (headerBuffer[7] & 0xff);
        if (receivedBlockSize.value <= 0) {
             SylavexLogger.sylavexLogger
                    .warning("NSP::readFirstBlock() Bad header");
            return null;
        }
        // Block count is the rounded-up quotient: 5000 bytes in 2048-byte blocks gives 2 remainder
        // 904, so 3 blocks. A single block carries the whole message; otherwise the first block
        // carries a full block.
        blockCount.value = dataLength.value / receivedBlockSize.value;
        if ( dataLength.value % receivedBlockSize.value != 0) {
            blockCount.value+= 1;
             if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) 
             {
                  SylavexLogger.sylavexLogger
                        .fine( "NSP::readFirstBlock() nbBloc: " + blockCount.value);
             }
        }
        final int nbByteToRead;
        if (blockCount.value == 1) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
                 SylavexLogger.sylavexLogger
                        .fine("NSP::readFirstBlock() 1 block");
            }
            nbByteToRead = dataLength.value;
        } else {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
                 SylavexLogger.sylavexLogger
                        .fine("NSP::readFirstBlock() many blocks");
            }
            nbByteToRead = receivedBlockSize.value;
        }
        // The body is 2 bytes of block number, the data, ETX and 2 CRC bytes, so 2048 data bytes
        // make a 2053-byte body. With the 8-byte header this matches the 13 bytes of overhead send
        // adds to its first frame.
        payloadLength.value = nbByteToRead + 2 + 3;
        final byte[] firstBlockBuffer = new byte[payloadLength.value];

        int totalReceived = 0;
        while (totalReceived != payloadLength.value) {
            int sizeToReceive = payloadLength.value  - totalReceived;
            final int timeout = shortTimeout + (sizeToReceive / 4);
            final int received = link.receive( firstBlockBuffer,totalReceived, sizeToReceive, timeout);
            if (received < 0) {
                 SylavexLogger.sylavexLogger.warning("NSP::readFirstBlock() broken connection");
                return null;
            } else if (received == 0) {
                 SylavexLogger.sylavexLogger.warning("NSP::readFirstBlock() TimeOut");
                return null;
            } else {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
                    SylavexLogger.sylavexLogger
                            .fine("NSP::readFirstBlock()"
                                    + received + " chars received");
                }
            }
            totalReceived += received;
            if (received < 0) {
                break;
            }
        }

        final int blockNumber = ((firstBlockBuffer[0] & 0xff) << 8)
                + (firstBlockBuffer[1] & 0xff);
        if (blockNumber != 0) {
             SylavexLogger.sylavexLogger  .warning("NSP::readFirstBlock() bad bloc: (" + blockNumber + ") != 0)");
            return null;
        }
        // Unlike later blocks, the first frame's CRC starts at 0xffff and runs over the header,
        // then over the body minus its final two bytes, because send computes one CRC over the
        // whole first frame.
        int crc = 0xffff;
        crc = ByteUtils.updateCrc(headerBuffer, headerLength, crc);
        crc = ByteUtils.updateCrc(firstBlockBuffer, payloadLength.value - 2, crc);
        final int expectedCrc = (firstBlockBuffer[payloadLength.value - 2] & 0xff) *256+(firstBlockBuffer[payloadLength.value - 1] & 0xff);
        if (crc != expectedCrc) {
             SylavexLogger.sylavexLogger.severe("NSP::readFirstBlock() CRC ERROR");
            return null;
        } else {
            if ( SylavexLogger.sylavexLogger.isLoggable( Level.FINE) ) {
                 SylavexLogger.sylavexLogger.fine("NSP::readFirstBlock() CRC OK");
            }

            return firstBlockBuffer;
        }
    }
    
    
    /**
     * Sends data as numbered frames and waits for a one-byte reply after each one before moving
     * on. Returns 1 when every frame is acknowledged and 0 when three waits for a reply time out.
     * Returns -1 on a short send, a broken link, or a third NAK or unexpected reply for one frame.
     * Empty data yields no frames and returns 1.
     */
    public final int send(final byte[] data) {
        
	
        final int dataLength = data.length;
        
        // buffer for one outgoing frame
        final byte[] messageToSend= new byte[blockSize + 13];
        
        int messageLength;
        // Rounded-up block count; for example 5000 bytes with blockSize 2048 gives frames of 2048,
        // 2048 and 904 data bytes.
        int blockCount = dataLength / blockSize;
        
        if (dataLength  % blockSize!= 0) {
            blockCount+=1;
        }
        // Shared failure budget: each timeout, NAK or stray reply uses one, and an ACK restores it
        // to 3, so each frame gets at most three transmissions.
        int retries=3;
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO )) 
        {    
            SylavexLogger.sylavexLogger.info( "NSP::send() start, len: " + dataLength);
        }
        // Declared outside the block loop so the progress throttle below spans the whole transfer;
        // starting at 0 makes the first eligible block post at once.
        long mDownloadTime = 0L;
        for (int currentBlock = 0; currentBlock < blockCount; currentBlock++) {
        if (currentBlock == 0) {
            if (blockCount == 1) {
                if (SylavexLogger.sylavexLogger.isLoggable( Level.FINE )) 
                {
                    SylavexLogger.sylavexLogger.fine("NSP::send() FIRST AND LAST") ;
                }
                messageLength = dataLength;
            } else {
                if (SylavexLogger.sylavexLogger.isLoggable( Level.FINE )) 
                {
                    SylavexLogger.sylavexLogger.fine("NSP::send() FIRST") ;
                }
                messageLength = blockSize;
            }
            // first frame: STX, mode, total length (4 bytes), block size (2 bytes), block number (2 bytes), data, ETX, CRC
            messageToSend [0] = stxByte;
            messageToSend[1] = firstBlockMarker;
            // Total length and block size are written big-endian: 5000 becomes 00 00 13 88 and
            // 2048 becomes 08 00. Block number 0 follows in bytes 8 and 9.
            messageToSend [2] = (byte) (byte)((dataLength / 16777216) & 0xff);
            messageToSend[3] = (byte) (byte)((dataLength / 65536) & 0xff);
            messageToSend[4] = (byte) (byte) ((dataLength / 256) & 0xff);
            messageToSend[5] = (byte) (byte)(dataLength % 256 & 0xff);
            messageToSend[6] = (byte) (byte) ((blockSize / 256) & 0xff);;
            messageToSend[7] = (byte) (byte) (blockSize % 256 & 0xff);
            messageToSend[8] = (byte) 0;
            messageToSend[9] = (byte) 0;
            System.arraycopy(data, 0, messageToSend, 10, messageLength);
            // 10 header bytes plus ETX and 2 CRC bytes, so a 2048-byte block makes a 2061-byte
            // frame.
            messageLength += 13;
        } else {
            if (currentBlock + 1 == blockCount) {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) 
                {
                    SylavexLogger.sylavexLogger.fine("NSP::send() LAST");
                }
                messageLength = blockSize;
                // The final block carries the remainder, or a full block when dataLength is an
                // exact multiple of blockSize.
                if (dataLength % messageLength != 0) {
                    messageLength = dataLength  % messageLength;
                }
            } else {
                if (SylavexLogger.sylavexLogger.isLoggable( Level.FINE )) 
                {
                    SylavexLogger.sylavexLogger.fine("NSP::send() NEXT") ;
                }
                messageLength = blockSize;
            }

            // Next block
            messageToSend [0] = stxByte;
            messageToSend [1] = (byte) (byte) (currentBlock / 256 & 0xff);
            messageToSend [2] = (byte) (byte) (currentBlock % 256 & 0xff);
            // The data offset is blockSize times the block number, so block 2 of the 5000-byte
            // example copies bytes 4096..4999.
            System.arraycopy(data, blockSize * currentBlock, messageToSend, 3, messageLength);
            messageLength += 6;
        }
        // Every frame ends in ETX and a big-endian CRC computed over all preceding bytes, ETX
        // included.
        messageToSend[messageLength - 3] = etxByte;
        final int crc = ByteUtils.computeCrc(messageToSend, messageLength - 2);
        messageToSend[messageLength - 2] = (byte) (byte)  (((crc / 256) & 0xff));
        messageToSend[messageLength - 1] = (byte) (byte) ((crc % 256) & 0xff);
        
        // Progress is reported only for transfers of more than 10 blocks, at most about once per
        // 1000 ms. The percentage counts blocks already sent: block 5 of 40960 bytes in 2048-byte
        // blocks shows 5*2048*100/40960 = 25. Callback failures are logged and do not stop the
        // transfer.
        if (blockCount > smallTransferLimit) {
	    try {
		    if ( System.currentTimeMillis() > mDownloadTime + 1000) {
		    if ( terminalClient != null && terminalClient.callback != null) {
		    	final String message = String.format(Locale.getDefault(),"TELECHARGEMENT EN COURS\n     %d %%",(currentBlock * blockSize) * 100 / dataLength);
		    	terminalClient.callback.postUIRequest(new UIRequest(
                                                                                         ActionType.MESSAGE,message,
                                                                         MessageCode.TERMINAL_FILE_LOADING));
		    mDownloadTime = System.currentTimeMillis();
		    
		    }
		    }
	    } catch (final Exception e) {
	    	e.printStackTrace();
                SylavexLogger.sylavexLogger.severe("NSP::send() "+ e);
	    }
        }
        // Reset for each block. The do-while resends the same frame until an ACK sets this flag,
        // and the failure branches leave the method once the retry budget runs out.
        int sendValid=0;
        do {   
	final int status=link.send(messageToSend, messageLength);
        if (status != messageLength) {
             SylavexLogger.sylavexLogger.severe("NSP::send() status ERROR");
            return -1;
        }
        final byte[] responseBuffer = new byte[2];

        final int maxLengthToRead = 1;
        // The reply wait grows with frame size: a 2061-byte frame waits 3500 + 515 = 4015.
        final int timeOut = ackTimeout + (messageLength / 4);
        while (true) {
            int received = link.receive( responseBuffer, 0, maxLengthToRead, timeOut);
            // No reply in time: send NAK and fall out of the loop to resend the frame.
            if (received == 0) {
                retries--;
                if (retries <= 0) {
                    SylavexLogger.sylavexLogger.severe("NSP::send() Ack not Received : 3 tries already failed");
                    return 0;
                }
                SylavexLogger.sylavexLogger.severe("NSP::send() Ack not Received new try");
                link.send(nakFrame, 1);
                break;
            } else if (received < 0) {
                 SylavexLogger.sylavexLogger.severe("NSP::send() broken connection we don't retry");
                return -1;
            } else {
                if (responseBuffer[0] != ackFrame[0]) {
                    // After an unexpected byte, whatever else is buffered is drained with 1-byte
                    // reads of short timeout, and the discarded bytes are counted for the log.
                    if (responseBuffer[0] != nakFrame[0]) {
                        int countRcv = 0;
                        while (true) {
                            received =
                                    link.receive(responseBuffer, 0, 1, 10);
                            if (received > 0)
                                countRcv += received;
                            if (received != 1)
                                break;
                        }
                        if (countRcv > 0) {
                             SylavexLogger.sylavexLogger
                                    .severe("NSP::send() "+
                                            countRcv + " char(s) trashed");
                        }
                    }
                }
                if (responseBuffer[0] == ackFrame[0]) {
                    if (SylavexLogger.sylavexLogger.isLoggable( Level.FINE )) 
                    {
                         SylavexLogger.sylavexLogger.fine( "NSP::send() ACK Received maxLengthToRead: " + received);
                    }
                    retries=3;
                    sendValid=1;
                } else if (responseBuffer[0] == nakFrame[0]) {
                    retries--;
                    if (retries <= 0) {
                        SylavexLogger.sylavexLogger.severe("NSP::send() NAK Received : 3 tries already failed");
                        return -1;
                    }
                    SylavexLogger.sylavexLogger.severe("NSP::send() NAK Received new try");
                } else {
                    retries--;
                    if (retries <= 0) {
                        SylavexLogger.sylavexLogger.severe("NSP::send() TRASH Received : 3 tries already failed");
                        return -1;
                    }
                    SylavexLogger.sylavexLogger.severe("NSP::send() TRASH Received new try");
                }
                break;
            }
        }
        }while(sendValid==0);
    }

        // Final notice for large transfers, posted once after the last block is acknowledged;
        // exceptions are only logged.
        if (blockCount > smallTransferLimit) {
	    try {
		if ( terminalClient != null && terminalClient.callback != null) {
		terminalClient.callback.postUIRequest(new UIRequest(
                        ActionType.MESSAGE,"OK",
		MessageCode.TERMINAL_FILE_LOADED));
		}
	    } catch (final Exception e) {
	    	e.printStackTrace();
                SylavexLogger.sylavexLogger.severe("NSP::send() "+ e);
	    }
        }
        return 1;
    }
    
    /**
     * Receives one message. The first frame is tried up to three times, then each later block up
     * to three times. On every failure recv calls link.discard() and answers NAK; on success it
     * answers ACK. Returns the assembled payload, or null as soon as any frame fails three times.
     */
    public final byte[] recv(final int timeout) {
        
        if ( SylavexLogger.sylavexLogger.isLoggable( Level.FINE )) 
        {
             SylavexLogger.sylavexLogger.fine("NSP::recv() start");
        }

        int nbBloc;
        int blockDataLength;
        int nbByteToRead;
        final IntRef messageLength=new IntRef(this,0);
        final IntRef nbByteToRead2=new IntRef(this,0);
        final IntRef nbBloc2=new IntRef(this,0);
        final IntRef nbByteToRead1=new IntRef(this,0);
        byte[] mess=null;
        int etat=0;
        int retries=3;
       
        while (true) {
	    	 
	// Only the first attempt uses the caller's timeout; after a failure etat is 1, and retries
	// wait ackTimeout for the sender to resend.
	mess=readFirstBlock(messageLength, nbByteToRead2, nbBloc2, nbByteToRead1, etat==0?timeout:ackTimeout);
        nbBloc = nbBloc2.value;
        nbByteToRead = nbByteToRead2.value;
	     {
	    	if( mess == null)
		{
		   etat = 1;
		   link.discard();
		   link.send(nakFrame, 1);
		   retries--;
		   if (retries == 0)
		      break;
		}
		else
		{
		   link.send(ackFrame, 1);
		   if ( SylavexLogger.sylavexLogger.isLoggable( Level.FINE ) )
		   {
		      SylavexLogger.sylavexLogger.fine("NSP::recv() messageLength: "+ messageLength.value);
		   }
		   break;
		}
	     }
	}
        
        if (mess == null) {
            return null;
        }
        final byte[] message = new byte[messageLength.value];
        // The first-frame body is the block number (2 bytes), the data, then ETX and CRC (3
        // bytes), so the data starts at index 2 and is 5 bytes shorter than the body.
        System.arraycopy(mess, 2, message, 0, nbByteToRead - 2 - 3);
        
        for (int currentBlockNumber = 1; currentBlockNumber < nbBloc; currentBlockNumber++) {
            if (currentBlockNumber == (nbBloc - 1)) {
                if ( SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) 
                {
                     SylavexLogger.sylavexLogger.fine("NSP::recv() LAST");
                }

                // The last block carries the remainder of the total length, e.g. 5000 % 2048 =
                // 904, or a full block when the length divides evenly.
                blockDataLength = messageLength.value % nbByteToRead1.value;
                if (blockDataLength == 0) {
                    blockDataLength = nbByteToRead1.value;
                }
            } else {
                if ( SylavexLogger.sylavexLogger.isLoggable( Level.FINE )) 
                {
                     SylavexLogger.sylavexLogger.fine("NSP::recv() MID");
                }
                blockDataLength = nbByteToRead1.value;
            }

           // Later frames add STX and the block number (3 bytes) plus ETX and CRC (3 bytes), and
           // each block gets a fresh budget of three attempts.
           nbByteToRead = blockDataLength + 3 + 3;
           retries = 3;
           while (true) {
		
	    mess=readNextBlock(nbByteToRead, currentBlockNumber);
            if( mess == null)
            {
            	link.discard();
            	link.send(nakFrame, 1);
            	retries--;
            	if (retries == 0)
            	    break;
            }
            else
            {
            	link.send(ackFrame, 1);
	        if ( SylavexLogger.sylavexLogger.isLoggable( Level.FINE ) ) 
	        {
	             SylavexLogger.sylavexLogger.fine("NSP::recv() nbByteToRead: "+ nbByteToRead);
	        }

			break;
            }
           }

           if (mess == null) {
		    return null;
		}

            // Block n lands at n times the sender's block size, skipping STX and the block number
            // at the front and ETX and CRC at the end.
            System.arraycopy(mess, 3, message, nbByteToRead1.value * currentBlockNumber, nbByteToRead - 3 - 3);
        }
        if ( SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) 
        {
             SylavexLogger.sylavexLogger.fine("NSP::recv() end");
        }

        return message;
    }
}
