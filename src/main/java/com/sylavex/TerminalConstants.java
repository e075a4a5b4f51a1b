/*
 * Gathers fixed values as private static final fields, with no methods: numbered event codes,
 * configuration file paths, French display texts, key codes, framing control bytes, ASCII digit
 * bytes, short configuration strings, hex strings, response codes, reader name prefixes and
 * English event labels. Several names share one value, such as the four fields holding PATIENTEZ
 * or the three holding "2". Each is a separate field, so editing one copy leaves the others
 * unchanged.
 */
package com.sylavex;

/** Static class which gathers constants used by the API */

public final class TerminalConstants
{
    /**
     * The low event codes run from 0 to 23 with no field for 21; the _BIS fields below repeat 12,
     * 13, 15 and 16 under a second name.
     */
    private static final int EVENT_CODE_0 = 0;

    private static final int EVENT_CODE_1 = 1;
    private static final int EVENT_CODE_2 = 2;
    private static final int EVENT_CODE_3 = 3;
    private static final int EVENT_CODE_4 = 4;
    private static final int EVENT_CODE_5 = 5;
    private static final int EVENT_CODE_6 = 6;
    private static final int EVENT_CODE_7 = 7;
    private static final int EVENT_CODE_8 = 8;
    private static final int EVENT_CODE_9 = 9;
    private static final int EVENT_CODE_10 = 10;
    private static final int EVENT_CODE_11 = 11;
    private static final int EVENT_CODE_12 = 12;
    /**
     * Equal to EVENT_CODE_12, so a switch cannot use both as case labels, since Java rejects
     * duplicate constant labels.
     */
    private static final int EVENT_CODE_12_BIS = 12;
    private static final int EVENT_CODE_13 = 13;
    private static final int EVENT_CODE_13_BIS = 13;
    private static final int EVENT_CODE_14 = 14;
    private static final int EVENT_CODE_15 = 15;
    private static final int EVENT_CODE_15_BIS = 15;
    private static final int EVENT_CODE_16 = 16;
    private static final int EVENT_CODE_16_BIS = 16;
    private static final int EVENT_CODE_17 = 17;
    private static final int EVENT_CODE_18 = 18;
    private static final int EVENT_CODE_19 = 19;
    private static final int EVENT_CODE_20 = 20;
    private static final int EVENT_CODE_22 = 22;
    private static final int EVENT_CODE_23 = 23;

    /**
     * The high codes come in runs that each start on a multiple of 16: 160-172 (hex A0-AC),
     * 176-178, 192-197, 208-212, 224-227 and 240-243. So value >> 4 gives the run, e.g. 194 >> 4 =
     * 12, hex C.
     */
    private static final int EVENT_CODE_160 = 160;
    private static final int EVENT_CODE_161 = 161;
    private static final int EVENT_CODE_162 = 162;
    private static final int EVENT_CODE_163 = 163;
    private static final int EVENT_CODE_164 = 164;
    private static final int EVENT_CODE_165 = 165;
    private static final int EVENT_CODE_166 = 166;
    private static final int EVENT_CODE_167 = 167;
    private static final int EVENT_CODE_168 = 168;
    private static final int EVENT_CODE_169 = 169;
    private static final int EVENT_CODE_170 = 170;
    private static final int EVENT_CODE_171 = 171;
    private static final int EVENT_CODE_172 = 172;
    private static final int EVENT_CODE_176 = 176;
    private static final int EVENT_CODE_177 = 177;
    private static final int EVENT_CODE_178 = 178;
    private static final int EVENT_CODE_192 = 192;
    private static final int EVENT_CODE_193 = 193;
    private static final int EVENT_CODE_194 = 194;
    private static final int EVENT_CODE_195 = 195;
    private static final int EVENT_CODE_196 = 196;
    private static final int EVENT_CODE_197 = 197;
    private static final int EVENT_CODE_208 = 208;
    private static final int EVENT_CODE_209 = 209;
    private static final int EVENT_CODE_210 = 210;
    private static final int EVENT_CODE_211 = 211;
    private static final int EVENT_CODE_212 = 212;
    private static final int EVENT_CODE_224 = 224;
    private static final int EVENT_CODE_225 = 225;
    private static final int EVENT_CODE_226 = 226;
    private static final int EVENT_CODE_227 = 227;
    private static final int EVENT_CODE_240 = 240;
    private static final int EVENT_CODE_241 = 241;
    private static final int EVENT_CODE_242 = 242;
    private static final int EVENT_CODE_243 = 243;
    
    /**
     * The doubled backslash is a Java escape, so the runtime string is f:\iccapp.cfg with one
     * backslash; the same holds for the other paths and the two PATH_ fields.
     */
    private static final String CONFIG_PATH_ICC_APP = "f:\\iccapp.cfg";
    private static final String CONFIG_PATH_CA_KEYS = "f:\\cakeys.cfg";
    private static final String CONFIG_PATH_CONTACTLESS = "f:\\contactless.cfg";
    private static final String CONFIG_PATH_TERMINAL = "f:\\terminal.cfg";
    
    private static final String PATH_BOOT = "f:\\boot";
    private static final String PATH_MASTER = "f:\\master";
    
    /**
     * PATIENTEZ also appears in MSG_PLEASE_WAIT_FR and its _C and _D copies further down.
     */
    private static final String MSG_PATIENTEZ_FR = "PATIENTEZ";
    private static final String MSG_REMOVE_CARD_FR = "RETIREZ CARTE";
    private static final String MSG_CARD_TORN_FR = "CARTE ARRACHEE";
    private static final String MSG_INSERT_CARD_FR = "INSEREZ CARTE";
    
    private static final String MSG_AUTH_IN_PROGRESS_FR = "AUTOR EN COURS";
    private static final String MSG_PAYMENT_ACCEPTED_FR = "PAIEMENT ACCEPTE";
    private static final String MSG_PAYMENT_REFUSED_FR = "PAIEMENT REFUSE";
    private static final String MSG_CREDIT_REFUSED_FR = "CREDIT REFUSE";
    private static final String MSG_CANCEL_REFUSED_FR = "ANNUL REFUSEE";
    private static final String MSG_ABANDONED_FR = "ABANDON";
    
    /**
     * Declared out of numeric order and not contiguous: 41-43, 45-49, 52-54 and 62, with no field
     * for 44, 50, 51 or 55-61.
     */
    private static final int KEY_CODE_54 = 54;    
    private static final int KEY_CODE_49 = 49;    
    private static final int KEY_CODE_48 = 48;    
    private static final int KEY_CODE_41 = 41;    
    private static final int KEY_CODE_42 = 42;    
    private static final int KEY_CODE_43 = 43;    
    private static final int KEY_CODE_45 = 45;    
    private static final int KEY_CODE_46 = 46;    
    private static final int KEY_CODE_47 = 47;    
    private static final int KEY_CODE_53 = 53;    
    private static final int KEY_CODE_52 = 52;
    private static final int KEY_CODE_62 = 62;

    // Protocol control bytes
    private static final byte STX_BYTE = 0x02;
    
    /**
     * FS_CHAR and FS_BYTE hold the same 0x1c, one as char for building a String, one as byte for
     * filling a byte array.
     */
    private static final char FS_CHAR = 0x1c;
    
    private static final byte FS_BYTE = 0x1c;

	private static final byte ETX_BYTE = 0x03;
	
	private static final byte EOT_BYTE = 0x04;

    private static final byte US_BYTE = 0x1f;

    private static final byte ENQ_BYTE = 0x05;
    
    /**
     * ACK_BYTE and NAK_BYTE match the single bytes of ApduFrame.ACK_FRAME (6) and NAK_FRAME (21,
     * hex 15), but those frames use their own int literals, not these fields.
     */
    private static final byte ACK_BYTE = 0x06;
    
    private static final byte NAK_BYTE = 0x15;
    
    /**
     * DIGIT_0_BYTE + n gives the ASCII byte for digit n, e.g. 0x30 + 7 = 0x37, which is
     * DIGIT_7_BYTE; the sum is an int and needs a (byte) cast.
     */
    private final static byte DIGIT_0_BYTE = 0x30;
    private final static byte DIGIT_1_BYTE = 0x31;
    private final static byte DIGIT_2_BYTE = 0x32;
    private final static byte DIGIT_3_BYTE = 0x33;
    private final static byte DIGIT_4_BYTE = 0x34;
    private final static byte DIGIT_5_BYTE = 0x35;
    private final static byte DIGIT_6_BYTE = 0x36;
    private final static byte DIGIT_7_BYTE = 0x37;
    private final static byte DIGIT_8_BYTE = 0x38;
    private final static byte DIGIT_9_BYTE = 0x39;

    /**
     * Kept as strings, so "09" keeps its leading zero and is not equal to "9" under equals.
     */
    private static final String CONFIG_VALUE_09 = "09";
    private static final String CONFIG_VALUE_1515 = "1515";
    private static final String CONFIG_VALUE_3 = "3";
    private static final String CONFIG_VALUE_9 = "9";
    /**
     * CONFIG_VALUE_2, _2_C and _2_B all hold "2", and _60 and _60_B both hold "60".
     */
    private static final String CONFIG_VALUE_2 = "2";
    private static final String CONFIG_VALUE_978 = "978";
    private static final String CONFIG_VALUE_2_C = "2";
    private static final String CONFIG_VALUE_1993 = "1993";
    private static final String CONFIG_VALUE_R = "R";
    private static final String CONFIG_VALUE_60_B = "60";
    private static final String CONFIG_VALUE_2_B = "2";
    private static final String CONFIG_VALUE_60 = "60";
    private static final String CONFIG_VALUE_DILIZI = "dilizi";
    private static final String LANGUAGE_FR = "fr";
    
    /**
     * Hex-digit strings of 10, 6 and 6 characters, so 5, 3 and 3 bytes when each digit pair is
     * read as one byte.
     */
    private static final String CONFIG_HEX_E000F0A001 = "E000F0A001";
    private static final String CONFIG_HEX_E0F8C8 = "E0F8C8";
    private static final String CONFIG_HEX_E0B8C8 = "E0B8C8";
    
    /**
     * Response codes are text, so "22" matches only the same string, never the int 22.
     */
    private static final String RESPONSE_CODE_250 = "250";
    private static final String RESPONSE_CODE_504 = "504";
    private static final String RESPONSE_CODE_22 = "22";
    
    /**
     * Char forms of STX_BYTE and ETX_BYTE, with the same values 0x02 and 0x03.
     */
    private static final char STX_CHAR = 0x02;
    private static final char ETX_CHAR = 0x03;
    
    
    private static final char FF_CHAR = 0x0c;
    
    private static final char US_CHAR = 0x1f;
    
    
    // Readers prefix device names
    private final static String READER_PREFIX_POSMATE = "PosMate-";
    /**
     * These equal the literals in BluetoothCardReaderFinder.isCardReaderName, which does not read
     * these fields. Matching there is by startsWith, so both SPm2- and SPm20- are needed: in
     * SPm20-X the fifth character is 0, not a dash, so SPm2- misses it.
     */
    private final static String READER_PREFIX_SPM20 = "SPm20-";
    private final static String READER_PREFIX_SPM2 = "SPm2-";
    /**
     * No dash, so any name beginning SPm3 matches, such as SPm30.
     */
    private final static String READER_PREFIX_SPM3 = "SPm3";
    private final static String READER_PREFIX_DILIZI = "dilizi";
    private final static String READER_PREFIX_LECTEUR = "Lecteur-";
    private final static String READER_PREFIX_NEP = "NEP-";
    
    // Events
    private static final String MSG_CARD_ENTRY_PROMPTED = "Card Entry Prompted";
    private static final String MSG_CARD_ENTRY_BYPASSED = "Card Entry Bypassed";
    private static final String MSG_CARD_ENTRY_TIMED_OUT = "Card Entry Timed Out";
    private static final String MSG_CARD_ENTRY_ABORTED = "Card Entry Aborted";
    private static final String MSG_CARD_SWIPED = "Card Swiped";
    private static final String MSG_CARD_SWIPE_ERROR = "Card Swipe Error";
    private static final String MSG_CONTACTLESS_CARD_TIPPED = "Contactless Card Tipped";
    private static final String MSG_CONTACTLESS_TIPPED_ERROR = "Contactless Card Tipped Error";
    private static final String MSG_SMARTCARD_INSERTED = "Smartcard Inserted";
    private static final String MSG_SMARTCARD_REMOVE_PROMPTED = "Smartcard Remove Prompted";
    private static final String MSG_SMARTCARD_REMOVED = "Smartcard Removed";
    /**
     * Begins with a space, which an equals comparison against this text must include.
     */
    private static final String MSG_CONTACTLESS_ON_DEVICE_CVM = " Contactless onDeviceCVM (Follow mobile Instructions)";
    private static final String MSG_CONTACTLESS_MASTERCARD_DECLINED = "Contactless Mastercard Declines (auto fallback to ICC)";
    private static final String MSG_PLEASE_WAIT_FR = "PATIENTEZ";
    private static final String MSG_APP_SELECTION_STARTED = "Application Selection Started";
    private static final String MSG_APP_SELECTION_COMPLETED = "Application Selection Completed";
    private static final String MSG_APP_SELECTION_MODIFIED = "Application Selection Modified";

    private static final String MSG_PIN_ENTRY_STARTED = "Pin Entry Started";
    /**
     * The \n splits the text into SAISIE CODE and EN COURS; the amount confirmation in-progress
     * text is built the same way.
     */
    private static final String MSG_PIN_ENTRY_IN_PROGRESS_FR = "SAISIE CODE\nEN COURS";
    private static final String MSG_CLIENT_VALIDATION_FR_B = "VALIDATION CLIENT";
    private static final String MSG_PIN_ENTRY_COMPLETED = "Pin Entry Completed";
    private static final String MSG_PLEASE_WAIT_FR_C = "PATIENTEZ";
    private static final String MSG_PIN_ENTRY_ABORTED = "Pin Entry Aborted";
    private static final String MSG_PIN_ENTRY_BYPASSED = "Pin Entry Bypassed";
    private static final String MSG_PIN_ENTRY_TIMED_OUT = "Pin Entry Timed Out";
    private static final String MSG_LAST_PIN_ENTRY = "Last Pin Entry";

    /**
     * Same order as the PIN group: started, French in-progress text, VALIDATION CLIENT, completed,
     * PATIENTEZ, aborted, bypassed, timed out; only the PIN group adds MSG_LAST_PIN_ENTRY.
     */
    private static final String MSG_AMOUNT_CONFIRMATION_STARTED = "Amount Confirmation Started";
    private static final String MSG_AMOUNT_CONFIRMATION_IN_PROGRESS_FR = "SAISIE CONFIRMATION\nEN COURS";
    private static final String MSG_CLIENT_VALIDATION_FR = "VALIDATION CLIENT";
    private static final String MSG_AMOUNT_CONFIRMATION_COMPLETED = "Amount Confirmation Completed";
    private static final String MSG_PLEASE_WAIT_FR_D = "PATIENTEZ";
    private static final String MSG_AMOUNT_CONFIRMATION_ABORTED = "Amount Confirmation Aborted";
    private static final String MSG_AMOUNT_CONFIRMATION_BYPASSED = "Amount Confirmation Bypassed";
    private static final String MSG_AMOUNT_CONFIRMATION_TIMED_OUT = "Amount Confirmation Timed Out";
    
}
