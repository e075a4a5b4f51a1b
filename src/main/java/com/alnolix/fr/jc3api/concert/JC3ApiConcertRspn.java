package com.alnolix.fr.jc3api.concert;

import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiC3RspnExt;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Class that represents a response Packet From a Concert terminal
 * Manages field and fixed size strings
 *
 */
public class JC3ApiConcertRspn implements JC3ApiConstants, JC3ApiConcertConstants {
    /** Type de l'indicateur du packet CONCERT */
    protected String cIND_ = null;
    /** Type de lecture pour le packet CONCERT */
    protected String cMODE_ = null;
    /** Buffer interne du packet */
    protected byte[] buffer_ = null;

    /**
     * Create a Response Packet (with the specified Rep in the terminal response)
     * @param cIND Indicator
     * @param cMODE Card Reading Mode
     */
    public JC3ApiConcertRspn(String cIND, String cMODE) {
        cIND_ = cIND;
        cMODE_ = cMODE;
        buffer_ = null;
    }

    /**
     * Create a response packet from a buffer
     * @param cIND Indiqcator
     * @param cMODE Card Reading Mode
     * @param buffer la chaine permettant d'initialiser le Packet
     */
    public JC3ApiConcertRspn(String cIND, String cMODE, byte[] buffer) throws IllegalArgumentException {
        cIND_ = cIND;
        cMODE_ = cMODE;
        setBuffer(buffer);
    }

    /**
     * Copy a Concert format into a C3 packet.
     * @param fullc3 if we are expecting a full C3 response.
     * @param concert the concert response
     * @param cTermNum le terminal number (Usually for the calling transaction)
     * @param logger logger for unknown STAT or MODE values
     * @return le packet c3
     */
    public static JC3ApiC3Rspn toC3Rspn(boolean fullc3,
    				 JC3ApiConcertRspn concert,
    				 String cTermNum,
                                 Logger logger) {
        String printResponseStr = null;

        // A null response gives a null C3 response.
        if (concert == null)
            return null;
        
        JC3ApiC3Rspn c3rspn;
        if(!fullc3) {
            c3rspn = new JC3ApiC3Rspn();
        } else {
            c3rspn = new JC3ApiC3RspnExt();
        }

        c3rspn.setcTermNum(cTermNum);
        // MNT must hold digits. A blank field, such as one from a never-filled buffer, makes
        // parseLong throw NumberFormatException.
        c3rspn.setcAmount(JC3ApiUtils.formatN12l(Long.parseLong(concert.getMNT())));
        c3rspn.setcCurrencyCode(concert.getDEV());
        c3rspn.setcTicketAvailable(false);
        if (concert.getREP() != null) {
            String cPanInReq = concert.getREP().trim();
            // In cheque mode REP is CMC7 data. Otherwise a value containing "=" is treated as ISO2
            // track data, and anything else as a PAN.
            if (concert.getMODE().equals(CONCERT_RSPN_MODE_C_CHEQUE))
                c3rspn.setcCmc7(cPanInReq);
            else if (cPanInReq.indexOf("=") != -1)
                c3rspn.setcIso2(cPanInReq);
            else
                c3rspn.setcPan(cPanInReq);
        }
        c3rspn.setcPisteK(concert.getSTAT());
        
        // Only STAT "0" and "1" count as accepted. Forced ("3") and immediate ("9") also keep the
        // "0000" C3 error without a response code.
        boolean cmdeAccepted = concert.getSTAT().equals(CONCERT_RSPN_STAT_0_TRNS_ACCEPTED) || concert.getSTAT().equals(CONCERT_RSPN_STAT_1_TRNS_AUTHORIZED);

        String s3Error = "0000";
        String responseCodeStr = null;
        if (!cmdeAccepted) {
            if (concert.getSTAT().equals(CONCERT_RSPN_STAT_2_PHONIC_CALL)) {
                // Phone Call
                s3Error = "0311";
                responseCodeStr = "0002";
            } else
                if (concert.getSTAT().equals(CONCERT_RSPN_STAT_3_TRNS_FORCED))
                    // Forced Commerce
                    c3rspn.setcTypeForcageEnum(C3TransactionConditions.C3_TRANSCONDITION_FORCED_AFTER_BANK_CALL);
                else if (concert.getSTAT().equals(CONCERT_RSPN_STAT_4_TRNS_REFUSED) || concert.getSTAT().equals(CONCERT_RSPN_STAT_5_CARD_FORBIDDEN)) {
                    // Refused Transaction
                    s3Error = "0311";
                    responseCodeStr = "0004";
                } else if (concert.getSTAT().equals(CONCERT_RSPN_STAT_6_CANCELLED)) {
                    // Cancelled Transaction
                    responseCodeStr = "0017";
                    s3Error = "0310";
                } else if (concert.getSTAT().equals(CONCERT_RSPN_STAT_7_TRNS_FAILED)) {
                    // Transaction Failed
                    s3Error = "0311";
                    responseCodeStr = "0004";
                } else if (concert.getSTAT().equals(CONCERT_RSPN_STAT_8_IMPOSSIBLE)) {
                    // Impossible
                    s3Error = "0311";
                    responseCodeStr = "0014";
                } else if (concert.getSTAT().equals(CONCERT_RSPN_STAT_9_IMMEDIATE)) {
                    // Immediate Return: reported as success
                } else if (concert.getSTAT().equals(CONCERT_RSPN_STAT_I_MODE_I_BUFFER_TOO_BIG)) {
                    // Buffer too big
                    s3Error = "0311";
                    responseCodeStr = "0014";
                } else {
                    logger.warn("Unknown STAT " + concert.getSTAT());
                    s3Error = "0311";
                    responseCodeStr = "0004";
                }
        }

        c3rspn.setcC3ErrorStr(s3Error);
        if (responseCodeStr != null)
            c3rspn.setcResponseCodeStr(responseCodeStr);
        
        c3rspn.setcSSCarte(concert.getMODE());
        // map the Concert reading mode to a C3 card type
        if (concert.getMODE().equals(CONCERT_RSPN_MODE_0_UNDEFINED))
            c3rspn.setcCardType("0"); 
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_1_CB))
            c3rspn.setcCardType("T");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_2_AMEX)) 
            c3rspn.setcCardType("6");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_3_AURORE)) 
            c3rspn.setcCardType("8");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_4_OTHER_CETELEM)) 
            c3rspn.setcCardType("8");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_5_COFINOGA)) 
            c3rspn.setcCardType("2");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_6_DINERS)) 
            c3rspn.setcCardType("7");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_7_PASS)) 
            c3rspn.setcCardType("3");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_8_FRANFINANCE)) 
            c3rspn.setcCardType("9");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_9_FIDCASINO)) 
            c3rspn.setcCardType("D");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_A_ACCORD)) 
            c3rspn.setcCardType("p");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_C_CHEQUE)) 
            c3rspn.setcCardType("N");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_F_FINTRAX)) 
            c3rspn.setcCardType("f");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_O_MONEO)) 
            c3rspn.setcCardType("S");
        else if (concert.getMODE().equals(CONCERT_RSPN_MODE_U_CUP)) 
            c3rspn.setcCardType("m");
        else {
            // An unknown MODE falls back to card type "0", the same as UNDEFINED.
            logger.warn("Unknown MODE " + concert.getMODE());
            c3rspn.setcCardType("0");
        }
        return c3rspn;
    }

    /************************************************************************************************/
    // Information about packets size
    /************************************************************************************************/

    /**
     * Return the size of a Concert response
     * @param cIND indicator for response
     * @param cMODE Card Reading Mode for response
     * @return size of the response
     */
    public static int getConcertRspnSize(String cIND,
            String cMODE) {
        // The size depends only on IND and MODE. For IND "1" with MODE "P" it is 55 + 15 + 50 =
        // 120; for IND "0" with another MODE it is 0 + 15 + 10 = 25.
        return getConcertRspnRepSize(cIND) + CONCERT_RSPN_NOPRIV_NOREP_SIZE + getConcertRspnPrivSize(cMODE);
    }

    /**
     * To obtain the size of the REP Fields in a response according to the IND 
     * @param cIND indicator transmit within the request 
     * @return  size of the REP fields in the response 
     */ 
    protected static int getConcertRspnRepSize(String cIND) {
        // The size is only nonzero for IND "1"; "0" and "L" give no REP field.
        return (cIND.equals(CONCERT_CMDE_IND_1_WITHREP))?55:0; 
    }

    /**
     * To obtain the size of the PRIV Fields in a response according to the MODE
     * @param cMODE cMode transmit within the request
     * @return  size of the PRIV fields in the response
     */
    protected static int getConcertRspnPrivSize(String cMODE) {
        // Any MODE other than "P" gets a 10-byte PRIV.
        return (cMODE.equals(CONCERT_CMDE_MODE_P_APDU))?50:10;
    }

    /**
     * Return the size of the Concert response
     * @return size of the response
     */
    public int getConcertRspnSize() {
        return  getConcertRspnSize(cIND_, cMODE_);
    }

    /**
     * To Obtain the size of the REP Fields in this response 
     * @return  size of the REP fields in this response 
     */ 
    protected int getConcertRspnRepSize() {
        return getConcertRspnRepSize(cIND_);
    }

    /**
     * To obtain the size of the PRIV Fields in this response 
     * @return  size of the PRIV fields in this response 
     */ 
    protected int getConcertRspnPrivSize() {
        return getConcertRspnPrivSize(cMODE_);
    }

    /************************************************************************************************/
    // Acces to packet content
    /************************************************************************************************/

    /**
     * Accès au buffer brut du packet
     * @return le buffer brut du packet
     */
    public byte[] getBuffer() {
        if (buffer_ == null) {
            // An unset buffer is created at the full response size, padded with spaces, so the
            // getters return blanks rather than failing.
            buffer_ = new byte[getConcertRspnSize()];
            Arrays.fill(buffer_, (byte) 0x20);
        }
        return buffer_;
    }

    /**
     * Force le buffer interne avec une chaine d'octets
     *
     */
    protected void setBuffer(byte[] buffer) throws IllegalArgumentException{
        // The length must match exactly what IND and MODE imply. A buffer of a different size is
        // rejected instead of being cut down or padded.
        if (buffer.length != getConcertRspnSize())
            throw new IllegalArgumentException("Bad Concert Response length " + buffer.length + " (expecting " + getConcertRspnSize() + ")");
        
        // Non-ASCII bytes become spaces, which keeps the string fields printable.
        buffer_ = JC3ApiUtils.nonAscii2Space(buffer);
    }

    /**
     * Obtenir une chaine d'un champ fixe
     * @param index :index du champ
     * @param size :taille du champ
     * @return the String
     */
    protected String getField(int index, int size) {
        try {
            return JC3ApiUtils.bytes2String(getBuffer(), index, size);
        } catch (UnsupportedEncodingException e) {
            // Null is returned if the charset is unsupported, so callers can get null as well as a
            // string.
            return null;
        }
    }

    /**
     * Set a fixed size of a string. Not more than size are taken in String
     * @param field : String for the set
     * @param index :index du champ
     * @param size :taille du champ
     */
    protected void setField(String field, int index, int size) {
        // A null value leaves the field unchanged. The same applies when encoding fails.
        if (field == null)
            return;
        try {
            setFieldBin(JC3ApiUtils.string2Bytes(field), index, size);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Set a fixed size of a Buffer. Not more than size are taken in buffer
     * @param field : Array of byte from wich the set will be made
     * @param index :index du champ
     * @param size :taille du champ
     */
    protected void setFieldBin(byte[] field, int index, int size) {
        if (field == null)
            return;

        int len = field.length;
        byte[] internalBuffer = getBuffer();
        if (len < size) {
            size = len;
        }
        // The copy is capped by the field length, the field size and the end of the buffer. A
        // shorter value leaves the rest of the field as it was; it is not cleared.
        System.arraycopy(field, 0, internalBuffer, index, (size > (internalBuffer.length - index))?(internalBuffer.length - index):size);
    }

    /**
     * Returns the raw buffer of the given Concert response
     * @return le buffer brut du packet
     */
    public static byte[] toBuffer(JC3ApiConcertRspn passCmde) {
        return passCmde.getBuffer();
    }

    /************************************************************************************************/
    // Fields
    /************************************************************************************************/

    /**
     * To obtain copy of ECR field
     * @return the Field
     */
    public String getECR() {
        return getField(0, 2);
    }
    /**
     * Set Field ECR
     * @param field ficannd field
     */
    public void setECR(String field) {
        setField(field, 0, 2);
    }

    /**
     * To obtain copy of STAT field
     * @return the Field
     */
    public String getSTAT() {
        return getField(2, 1);
    }
    
    /**
     * Set Field STAT
     * @param field ficannd field
     */
    public void setSTAT(String field) {
        setField(field, 2, 1);
    }

    /**
     * To obtain copy of MNT field
     * @return the Field
     */
    public String getMNT() {
        return getField(3, 8);
    }
    
    /**
     * Set Field MNT
     * @param field ficannd field
     */
    public void setMNT(String field) {
        setField(field, 3, 8);
    }
    
    /**
     * To obtain copy of MODE field
     * @return the Field
     */
    public String getMODE() {
        return getField(11, 1);
    }

    /**
     * Set Field MODE
     * @param field ficannd field
     */
    public void setMODE(String field) {
        setField(field, 11, 1);
    }
    
    /**
     * To obtain copy of REP field
     * @return the Field
     */
    public String getREP() {
        // REP exists only for IND "1". Otherwise this returns null and setREP ignores its
        // argument.
        return (getConcertRspnRepSize() > 0)?getField(12, getConcertRspnRepSize()):null;
    }

    /**
     * Set Field REP
     * @param field ficannd field
     */
    public void setREP(String field) {
        if (getConcertRspnRepSize() > 0)
            setField(field, 12, getConcertRspnRepSize());
    }
    
    /**
     * To obtain copy of DEV field
     * @return the Field
     */
    public String getDEV() {
        // DEV and PRIV come after REP, so their offsets move by 55 when REP is present. For
        // example, DEV is at 67 rather than 12.
        return getField(12 + getConcertRspnRepSize(), 3);
    }
    
    /**
     * Set Field DEV
     * @param field ficannd field
     */
    public void setDEV(String field) {
        setField(field, 12 + getConcertRspnRepSize(), 3);
    }

    /**
     * To obtain copy of PRIV field
     * @return the Field
     */
    public String getPRIV() {
        return getField(15 + getConcertRspnRepSize(), getConcertRspnPrivSize());
    }
    
    /**
     * Set Field PRIV
     * @param field ficannd field
     */
    public void setPRIV(String field) {
        setField(field, 15 + getConcertRspnRepSize(), getConcertRspnPrivSize());
    }
}
