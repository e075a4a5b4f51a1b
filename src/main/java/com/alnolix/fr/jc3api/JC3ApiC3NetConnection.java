package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ReadTimeoutException;
import com.alnolix.de.jcomm.TimeoutRestorer;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Frames data for the C3 over a wrapped connection: raw bytes over TCP/IP, or SOH-started,
 * DLE-escaped blocks with a CRC16 trailer, sent and received under the ENQ/ACK handshake over
 * RS232.
 */
public class JC3ApiC3NetConnection extends JC3ApiC3ConnectionAsync {

	// ENQ/ACK protocol states.
    enum WRITE_STATES { UNSET, TX_ENQ, TX_DATA, TX_RESTART, TX_EOT, TX_END, RX_ACK_ENQ, RX_ACK_DATA };
    enum READ_STATES { UNSET, RX_ENQ, RX_DATA_SOH, RX_DATA, RX_DATA_DLE, RX_DATA_CRC1, RX_DATA_CRC2, RX_EOT, RX_END, TX_ACK_ENQ, TX_ACK_DATA, TX_NAK };

    // Ctor
    private JC3ApiC3NetConnection(Connection connection, boolean tcpip, int maxFrameSize, Logger logger) throws CommException {
        super(connection, logger);
        tcpIp_ = tcpip;
        rs232BlockSize_ = maxFrameSize;
        if (tcpIp_) {
            decoratorName_ = "C3NET TCP/IP connection";
        } else {
            decoratorName_ = "C3NET ENQ/ACK connection";
            decoratorName_ += " (";
            decoratorName_ += Integer.toString(rs232BlockSize_);
            decoratorName_ += " bytes)";
        }
        // The wrapped connection name is appended in both modes, so traces show which port carries
        // the C3NET traffic.
        decoratorName_ += " (";
        decoratorName_ += getConnectionName();
        decoratorName_ += ")";
    }

    // static Ctors
    /**
     * Factory method for TCP/IP connection with C3
     *
     * @param connection underlying connection to wrap
     * @param logger logger used for traces
     * @return the C3NET TCP/IP connection
     * @throws com.alnolix.de.jcomm.CommException
     */
    public static JC3ApiC3NetConnection getTcpIpConnection(Connection connection, Logger logger) throws CommException {
        return new JC3ApiC3NetConnection(connection, true, -1, logger);
    }

    /**
     * Factory method for ENQ/ACK connection with C3
     *
     * @param connection underlying connection to wrap
     * @param rs232BlockSize Maximum RS232 block size
     * @param logger logger used for traces
     * @return the C3NET ENQ/ACK connection
     * @throws com.alnolix.de.jcomm.CommException
     */
    public static JC3ApiC3NetConnection getRs232Connection(Connection connection, int rs232BlockSize, Logger logger) throws CommException {
        return new JC3ApiC3NetConnection(connection, false, rs232BlockSize, logger);
    }

    @Override
    protected int doWrite(byte[] data) throws CommException {
        // Returns 0 for null or empty input without touching the connection, so no ENQ is sent for
        // an empty write.
        int rc = 0;

        if (data == null || data.length == 0) {
            // nothing to do !
            return rc;
        }

        if (tcpIp_) {
            // do classic write, TCP packets length are not managed as RS232 block
            return getConnection().write(data);
        } else {
            // Each block is SOH, data with every DLE doubled, then DLE, ETX or ETB, and a two-byte
            // CRC16, and is never longer than rs232BlockSize_.
            ArrayList<ByteBuffer> buffers = new ArrayList<>();

            // Bloc C3 en cours de construction, créé à la demande
            ByteBuffer currentBlock = null;
            // chaque bloc possède son CRC
            int accumulatedCrc16 = 0;
            int accumulatedLen = 0;
            for (int i = 0; i < data.length; i++) {
                if (currentBlock == null) {
                    currentBlock = new ByteBuffer();
                    // SOH
                    appendByteToBuffer(currentBlock, (byte) 1);
                }

                // DLE header + DLE byte
                int len = (data[i] == 16 /* DLE */) ? 2 : 1;

                // Current block + escaped byte + block trailer
                if (currentBlock.getLength() + len + 4 /* DLE + ETX/ETB trailer plus CRC16 */ <= rs232BlockSize_) {
                    // Un DLE dans les données est doublé.
                    if (data[i] == 16 /* DLE */) {
                        // The doubling DLE is appended without updating the CRC, while the data
                        // byte after it is included, so the CRC covers each data DLE once.
                        appendByteToBuffer(currentBlock, (byte) 16);
                    }
                    // Append byte to target Buffer
                    accumulatedCrc16 = JC3ApiC3NetConnection.appendByteToBuffer(currentBlock, data[i], accumulatedCrc16);
                    // Let's process other bytes
                } else {
                    // Append currentBlock bytes to buffers and reset CRC accumulator
                    accumulatedLen += JC3ApiC3NetConnection.appendBlockToBufferChain(buffers, currentBlock, accumulatedCrc16, false);
                    // Reset to null, so a new block begins on next bytes to process
                    currentBlock = null;
                    // reset CRC accumulator for new block
                    accumulatedCrc16 = 0;
                    // On doit traiter l'octet courant sur le nouveau bloc
                    i--;
                }
            }
            // Always called once the loop ends. Since data is not empty, currentBlock is not null
            // here, and this last block ends with ETX.
            accumulatedLen += JC3ApiC3NetConnection.appendBlockToBufferChain(buffers, currentBlock, accumulatedCrc16, true);

            rc = writeFrame(buffers);
            // The write counts as successful only if every block was acknowledged. Anything less
            // gives 0, because partial delivery cannot be reported per data byte.
            if (rc == accumulatedLen) {
                // Tout était ok, on peut retourner le nombre d'octets effectivement envoyés
                rc = data.length;
            } else {
                // Il y a eu un problème, on ne peut garantir qu'un octet ait été écrit
                rc = 0;
            }
        }

        return rc;
    }

    /**
     * Implement ENQ/ACK protocol to send data
     *
     * @param frameBuffers blocks to send
     * @return number of bytes acknowledged by the peer
     * @throws CommException
     */
    protected int writeFrame(List<ByteBuffer> frameBuffers) throws CommException {

        int rc = 0;

        Iterator<ByteBuffer> iterator = frameBuffers.iterator();

        if (!iterator.hasNext()) {
            return rc;
        }
        
        ByteBuffer currentBuffer = iterator.next();
        WRITE_STATES writeState = WRITE_STATES.TX_ENQ;
        WRITE_STATES lastState = WRITE_STATES.UNSET;
        int retry = 0;

        // ENQ must be ACKed before the first block, each block must be ACKed before the next one,
        // and EOT is sent both on success and after the retries run out.
        while (writeState != WRITE_STATES.TX_END) {
            if (lastState != writeState) {
                logger_.debug("Tx State : " + writeState.name());
                lastState = writeState;
            }

            switch (writeState) {
                case TX_ENQ:
                    getConnection().pedanticWrite(JC3ApiC3NetConnection.ENQ);
                    writeState = WRITE_STATES.RX_ACK_ENQ;
                    break;
                case TX_DATA:
                    String traceMsg = "Tx data block" + " (" + String.valueOf(currentBuffer.getLength()) + " bytes)";
                    logger_.debug(traceMsg);
                    getConnection().pedanticWrite(currentBuffer);
                    writeState = WRITE_STATES.RX_ACK_DATA;
                    break;
                case TX_RESTART:
                    // On renvoie l'ENQ au prochain tour
                    writeState = WRITE_STATES.TX_ENQ;
                    break;
                case TX_EOT:
                    getConnection().pedanticWrite(JC3ApiC3NetConnection.EOT);
                    writeState = WRITE_STATES.TX_END;
                    break;
                case RX_ACK_ENQ:
                case RX_ACK_DATA:
                    {
                        // Reception d'un ACK dans les deux cas !
                        byte[] rcvAck = new byte[1];
                        int nbOfBytesSrvRead;
                        // The restorer puts back the timeouts that configureAckWaitTimeouts
                        // changes, even when the read throws.
                        final TimeoutRestorer restorer = new TimeoutRestorer(this);
                        try {
                            // On change les timeout, mais on s'assure de les recharger après (try...finally)
                            configureAckWaitTimeouts();
                            nbOfBytesSrvRead = getConnection().read(rcvAck, 1);
                        } finally { // On recharge les timeouts
                            restorer.restore();
                        }
                        
                        if (nbOfBytesSrvRead == 0) {
                            logger_.warn("no response!");
                        } else if (rcvAck[0] != 6 /* ACK */) {
                            logger_.warn("NAK/junk received! 0x" + LogUtil.getByteToHexStr(rcvAck[0]));
                        } else {
                            switch (writeState) {
                                default:
                                    break;
                                case RX_ACK_ENQ:
                                    writeState = WRITE_STATES.TX_DATA;
                                    retry = 0;
                                    break;
                                case RX_ACK_DATA:
                                    rc += currentBuffer.getLength();
                                    if (iterator.hasNext()) {
                                        currentBuffer = iterator.next();
                                        // On continue de transmettre le message, on a encore des blocs à envoyer
                                        writeState = WRITE_STATES.TX_DATA;
                                        logger_.debug("Got ACK, sending next block");
                                        retry = 0;
                                    } else {
                                        // On a bien envoyé tous les blocs, on envoie "End Of Transmission"
                                        writeState = WRITE_STATES.TX_EOT;
                                    }
                                    break;
                            }
                        }
                        
                        // Gestion des retry suite à la réception du ACK
                        if (writeState == WRITE_STATES.RX_ACK_ENQ || writeState == WRITE_STATES.RX_ACK_DATA) {
                            // pas de ACK : soit timeout, soit NAK ou octet inattendu reçu
                            if (++retry < 3) { // on sait que ici retry!=0
                                logger_.warn("Retry " + retry + "/3");
                                switch (writeState) {
                                    case RX_ACK_ENQ:
                                        // On renvoie un [ENQ]
                                        writeState = WRITE_STATES.TX_RESTART;
                                        break;
                                    case RX_ACK_DATA:
                                        // On doit retransmettre le même bloc.
                                        writeState = WRITE_STATES.TX_DATA;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // Giving up still sends EOT, so the peer is released. The caller
                                // detects the failure because rc is short of the total length.
                                writeState = WRITE_STATES.TX_EOT;
                            }
                        }
                    }
                    break;
            }
        }
        
        return rc;
    }

    @Override
    protected int doRead(byte[] buffer, int len) throws CommException {
        // En TCP/IP, on lit directement sur la connexion sous-jacente
        if (tcpIp_) {
            return getConnection().read(buffer, len);
        }
        // RS232 reads go through the parent, which calls readFrame to fill readCache_.
        return super.doRead(buffer, len);
    }

    /**
     * Reads data from connection and fills internal readCache_ object while application wants to read data again.
     *
     * @throws CommException I/O exception
     */
    @Override
    protected void readFrame(int interByteTimeout) throws CommException {

        // Holds the single byte read on each pass. It keeps its last value across the states that
        // do not read.
        byte[] couille = new byte[1];
        ByteBuffer receivedFrame = new ByteBuffer();
        ByteBuffer receivedBlock = new ByteBuffer();
        READ_STATES readState = READ_STATES.RX_ENQ;
        READ_STATES lastState = READ_STATES.UNSET;
        int receivedCRC = 0;
        int calculatedCRC = 0;
        boolean gotETB = false;
        
        while (readState != READ_STATES.RX_END) {
            if(lastState != readState) {
                if(readState != READ_STATES.RX_ENQ) {
                    logger_.debug("Rx State : " + readState.name());
                }
                lastState = readState;
            } 
            // The first switch reads one byte only in receive states. The TX_* states reuse the
            // byte already held, and the second switch acts on it.
            switch (readState) {
            case RX_ENQ:
            case RX_DATA_SOH:
            case RX_DATA:
            case RX_DATA_DLE:
            case RX_DATA_CRC1:
            case RX_DATA_CRC2:
            case RX_EOT:
                // si on est là, on sait qu'on a besoin de lire
                final TimeoutRestorer restorer = new TimeoutRestorer(this);
                try {
                    // The wait for the initial ENQ keeps the caller's timeouts. The
                    // inter-character timeouts apply only once a frame has started.
                    if(readState != READ_STATES.RX_ENQ)
                        configureInterCharTimeouts();
                    // A timeout before the ENQ arrives ends the read quietly with nothing
                    // received. A timeout in the middle of a frame throws instead.
                    if (getConnection().read(couille, 1) == 0) {
                        // lecture en timeout, anormal en cours de trame
                        if(readState != READ_STATES.RX_ENQ) {
                            logger_.warn("Rx timeout in state " + readState.name());
                            throw new ReadTimeoutException(getName());
                        } else {
                            // On n'avait pas encore reçu le premier octet de C3, on s'arrête là.
                            readState = READ_STATES.RX_END;
                        }
                    }
                } finally {
                    restorer.restore();
                }
                break;
            default:
                break;
            }
            
            switch (readState) {
                
                case RX_ENQ:
                    warnForNonExpectedByte(couille[0], (byte) 5, "ENQ");
                    if (couille[0] == 5 /* ENQ */) {
                        readState = READ_STATES.TX_ACK_ENQ;
                    }
                    break;
                    
                case RX_DATA_SOH:
                    warnForNonExpectedByte(couille[0], (byte) 1, "SOH");
                    // Le prochain bloc doit commencer par SOH
                    if (couille[0] == 1 /* SOH */) {
                        readState = READ_STATES.RX_DATA;
                        // Nouveau bloc : CRC et indicateur ETB remis à zéro
                        receivedCRC = 0;
                        calculatedCRC = 0;
                        gotETB = false;
                        receivedBlock.clear();
                        break;
                    } else {
                        break;
                    }
                case RX_DATA:
                    // On accumule le CRC16 (réinitialisé à chaque nouveau bloc)
                    calculatedCRC = JC3ApiUtils.updateCrc16(couille[0], calculatedCRC);
                    if (couille[0] == 16 /* DLE */) {
                        // on se prépare pour traiter le prochain octet.
                        readState = READ_STATES.RX_DATA_DLE;
                        // On n'ajoute pas le DLE tant qu'on ne sait pas s'il est doublé.
                        break;
                    }
                    // Par défaut, on fait rien d'autre qu'accumuler l'octet
                    receivedBlock.append(couille[0]);
                    break;
                case RX_DATA_DLE:
                    if (couille[0] == 16 /* DLE */) {
                        // DLE doublé : c'est un DLE de données
                        receivedBlock.append(couille[0]);
                        // et on reprend la réception de données au niveau précédent !
                        readState = READ_STATES.RX_DATA;
                    } else if ((couille[0] == 3 /* ETX */) || (couille[0] == 23 /* ETB */)) {
                        // Fin de bloc
                        calculatedCRC = JC3ApiUtils.updateCrc16(couille[0], calculatedCRC);
                        gotETB = (couille[0] == 23 /* ETB */);
                        readState = READ_STATES.RX_DATA_CRC1;
                    } else {
                        // After a DLE, any byte other than DLE, ETX or ETB is dropped with a
                        // warning, and the state stays RX_DATA_DLE.
                        logger_.warn("Got 0x10 0x" + LogUtil.getByteToHexStr(couille[0]) + " in frame!");
                    }
                    break;
                // Réception du CRC16 du bloc, octet de poids faible en premier
                case RX_DATA_CRC1:
                    receivedCRC = couille[0] & 0xFF;
                    readState = READ_STATES.RX_DATA_CRC2;
                    break;
                case RX_DATA_CRC2:
                    // Low byte first, which matches appendCrc16ToBuffer. Both bytes are masked so
                    // a negative byte cannot sign-extend.
                    receivedCRC += (couille[0] & 0xFF) << 8;
                    if (receivedCRC != calculatedCRC) {
                        logger_.warn(String.format("Wrong CRC16 ! Recv 0x%04X != Calc 0x%04X, sending NAK", receivedCRC, calculatedCRC));
                        // On vide le bloc reçu.
                        receivedBlock.clear();
                        readState = READ_STATES.TX_NAK;
                    } else {
                        logger_.debug(String.format("CRC16 check successful 0x%04X", receivedCRC));
                        receivedFrame.append(receivedBlock);
                        readState = READ_STATES.TX_ACK_DATA;
                    }
                    break;
                case TX_ACK_ENQ:
                    getConnection().pedanticWrite(JC3ApiC3NetConnection.ACK);
                    readState = READ_STATES.RX_DATA_SOH;
                    break;
                case TX_ACK_DATA:
                    getConnection().pedanticWrite(JC3ApiC3NetConnection.ACK);
                    // ETB means more blocks follow, so receivedFrame keeps growing across blocks
                    // and only reaches readCache_ after the ETX block.
                    if(gotETB) {
                        readState = READ_STATES.RX_DATA_SOH;
                        logger_.debug("Got ETB, ACK sent, waiting for next block");
                        break;
                    } else {
                        // on ajoute la trame reçue au cache de lecture
                        readCache_.append(receivedFrame);
                        readState = READ_STATES.RX_EOT;
                        logger_.debug("Got ETX, ACK sent, waiting for EOT. Now having " + readCache_.getLength() + " bytes in cache");
                        break;
                    }
                case RX_EOT:
                    warnForNonExpectedByte(couille[0], (byte) 4, "EOT");
                    // On a fini la tâche de lecture, on sort de la boucle.
                    readState = READ_STATES.RX_END;
                    break;
                case TX_NAK:
                    // et on repasse dans l'état de réception des données
                    getConnection().pedanticWrite(JC3ApiC3NetConnection.NAK);
                    readState = READ_STATES.RX_DATA_SOH;
                    break;
                default:
                    break;
            }
        }
    }

    protected int rs232BlockSize_;
    protected boolean tcpIp_;

    /**
     * Append a byte to a buffer without updating any CRC
     *
     * @param buffer target buffer
     * @param newByte byte that should be added to buffer
     */
    protected static void appendByteToBuffer(ByteBuffer buffer, byte newByte) {
        buffer.append(newByte);
    }

    /**
     * Append a byte to a buffer and update the CRC16 accumulated on it
     *
     * @param buffer target buffer
     * @param newByte byte that should be added to buffer
     * @param CRC16AccumulatedOnTargetBuffer CRC16 accumulated so far
     * @return updated CRC16
     */
    protected static int appendByteToBuffer(ByteBuffer buffer, byte newByte, int CRC16AccumulatedOnTargetBuffer) {
        buffer.append(newByte);
        return JC3ApiUtils.updateCrc16(newByte, CRC16AccumulatedOnTargetBuffer);
    }

    /**
     * Write CRC16 bytes to a Buffer
     *
     * @param buffer Buffer at the end of which CRC16 is appended
     * @param crc16 CRC16 to append to buffer
     */
    protected static void appendCrc16ToBuffer(ByteBuffer buffer, int crc16) {
        JC3ApiC3NetConnection.appendByteToBuffer(buffer, (byte) (crc16 & 0xFF));
        JC3ApiC3NetConnection.appendByteToBuffer(buffer, (byte) ((crc16 >> 8) & 0xFF));
    }

    /**
     * Terminate an RS232 block and add it to a Buffers chain
     *
     * @param buffers Buffers chain that will be pushed to connection
     * @param targetBuffer Accumulated data since the beginning of the block
     * @param crc16 CRC16 accumulated on the block data
     * @param lastBlock true if is last block
     * @return size of the data block added to buffers chain
     */
    protected static int appendBlockToBufferChain(List<ByteBuffer> buffers, ByteBuffer targetBuffer, int crc16, boolean lastBlock) {
        // ETX for last block, ETB otherwise
        byte eot = (lastBlock) ? (byte) 3 : (byte) 23;
        // The trailing DLE and ETX/ETB are included in the CRC, which readFrame also does when it
        // checks.
        crc16 = JC3ApiC3NetConnection.appendByteToBuffer(targetBuffer, (byte) 16, crc16);
        crc16 = JC3ApiC3NetConnection.appendByteToBuffer(targetBuffer, eot, crc16);
        JC3ApiC3NetConnection.appendCrc16ToBuffer(targetBuffer, crc16);
        buffers.add(targetBuffer);
        // The returned length is the full on-wire size including SOH, the escapes and the trailer,
        // which is what writeFrame totals on ACK.
        return targetBuffer.getLength();
    }

}
