package com.alnolix.fr.jc3api.concert;

/**
 * Concert Protocol related stuff.
 * 
 */
public interface JC3ApiConcertConstants {
    /**
     * Specify the response format for the transaction
     * <br>
     * 0 -> the response will only contain the first 15 bytes
     * 1 -> the response will include an additional field of 55 bytes
     */
    String CONCERT_CMDE_IND_0_NOREP = "0";
    /**
     * Only this value makes responses carry the 55-byte REP field; see
     * JC3ApiConcertRspn.getConcertRspnRepSize.
     */
    String CONCERT_CMDE_IND_1_WITHREP = "1";
    String CONCERT_CMDE_IND_L_IMMEDIATE = "L";

    /**
     * Specify the card reading mode for the transaction
     */
    String CONCERT_CMDE_MODE_0_ANY = "0";
    String CONCERT_CMDE_MODE_1_CARD_ONLY = "1";
    String CONCERT_CMDE_MODE_9_FIDCASINO = "9";
    String CONCERT_CMDE_MODE_5_DEFICARD = "5";
    String CONCERT_CMDE_MODE_C_CHEQUE_ONLY = "C";
    String CONCERT_CMDE_MODE_I_PRINT = "I";
    /**
     * This MODE enlarges the response PRIV field from 10 to 50 bytes.
     */
    String CONCERT_CMDE_MODE_P_APDU = "P";

    String CONCERT_CMDE_TYPE_A_CANCEL = "A"; 

	String CONCERT_CMDE_TYPE_D_READ_FIDCASINO = "D";
	String CONCERT_CMDE_TYPE_F_READ_SMILESCASINO = "F";
 
    /**
     * Indicate the transaction type to be performed
     */
    String CONCERT_CMDE_TYPE_0_DEBIT = "0";
    String CONCERT_CMDE_TYPE_1_REFUND = "1";
    String CONCERT_CMDE_TYPE_2_VOID = "2";
    String CONCERT_CMDE_TYPE_3_DUPLICATA = "3";
    String CONCERT_CMDE_TYPE_4_PREAUTHORISATION = "4";

    /**
     * Indicate the transaction result
     */
    String CONCERT_RSPN_STAT_0_TRNS_ACCEPTED = "0";
    String CONCERT_RSPN_STAT_1_TRNS_AUTHORIZED = "1";
    String CONCERT_RSPN_STAT_2_PHONIC_CALL = "2";
    String CONCERT_RSPN_STAT_3_TRNS_FORCED = "3";
    String CONCERT_RSPN_STAT_4_TRNS_REFUSED = "4";
    String CONCERT_RSPN_STAT_5_CARD_FORBIDDEN = "5";
    String CONCERT_RSPN_STAT_6_CANCELLED = "6";
    String CONCERT_RSPN_STAT_7_TRNS_FAILED = "7";
    String CONCERT_RSPN_STAT_8_IMPOSSIBLE = "8";
    String CONCERT_RSPN_STAT_9_IMMEDIATE = "9";
    /**
     * This is the same value as CONCERT_RSPN_STAT_0_TRNS_ACCEPTED, so it is reported as accepted.
     */
    String CONCERT_RSPN_STAT_0_MODE_I_DEFAULT = "0";
    String CONCERT_RSPN_STAT_I_MODE_I_BUFFER_TOO_BIG = "I";

    /**
     * Indicate the card reading mode for the transaction
     */
    String CONCERT_RSPN_MODE_0_UNDEFINED = "0";
    String CONCERT_RSPN_MODE_1_CB = "1";
    String CONCERT_RSPN_MODE_2_AMEX = "2";
    String CONCERT_RSPN_MODE_3_AURORE = "3";
    String CONCERT_RSPN_MODE_4_OTHER_CETELEM = "4";
    String CONCERT_RSPN_MODE_5_COFINOGA = "5";
    String CONCERT_RSPN_MODE_6_DINERS = "6";
    String CONCERT_RSPN_MODE_7_PASS = "7";
    String CONCERT_RSPN_MODE_8_FRANFINANCE = "8";
    String CONCERT_RSPN_MODE_9_FIDCASINO = "9";
    /**
     * Both constants are "9". JC3ApiConcertRspn.toC3Rspn tests the FIDCASINO name first, so a JCB
     * response is mapped the same way.
     */
    String CONCERT_RSPN_MODE_9_JCB = "9"; // same value as CONCERT_RSPN_MODE_9_FIDCASINO
    String CONCERT_RSPN_MODE_A_ACCORD = "A";
    String CONCERT_RSPN_MODE_C_CHEQUE = "C";
    String CONCERT_RSPN_MODE_F_FINTRAX = "F";
    String CONCERT_RSPN_MODE_O_MONEO = "O";
    String CONCERT_RSPN_MODE_U_CUP = "U";

    /**
     * Size fields of a Concert command or response that do not take into account
     * private information (PRIV) or payment means (REP)
     */
    int CONCERT_CMDE_NOPRIV_SIZE = 16;
    /**
     * The 15 bytes are ECR (2), STAT (1), MNT (8), MODE (1) and DEV (3), matching the field
     * offsets in JC3ApiConcertRspn.
     */
    int CONCERT_RSPN_NOPRIV_NOREP_SIZE = 15;

}
