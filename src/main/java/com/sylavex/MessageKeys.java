/*
 * Holds string literals for a message protocol: upper-case underscore literals such as AMOUNT or
 * CARD_TOKEN beside camel-case ones such as PosRequest, Debit or HardwareReport, grouped by the
 * section comments into cheque, scan, ticket, report, terminal info and label sets. Each literal
 * sits in a private static field, so it is shared by every instance and visible only inside this
 * class. Per instance, two public String fields carry a message's data and label, and the second
 * constructor stores an ApplicationContext2 terminal configuration.
 */
package com.sylavex;

/**
 * The only per-object state is messageData, messageLabel and terminalConfig; every other field is
 * a class-wide static string.
 */
public class MessageKeys {
    /**
     * Neither constructor sets this public field, so it stays null until a caller assigns it
     * directly.
     */
    public String messageData;
    /**
     * Like messageData, untouched by both constructors and null until assigned from outside.
     */
    public String messageLabel;

    private static String POS_MENU = "PosMenu";
    private static String POS_PRINT = "PosPrint";

    /**
     * Label and key spellings differ for the same stem: INITIAL_RESERVATION_LABEL holds
     * InitialReservation while INITIAL_RESERVATION holds INITIAL_RESERVATION, and
     * CLOSING_PAYMENT_LABEL and CLOSING_PAYMENT pair the same way, so the two must not be swapped.
     */
    private static String LAST_TRANSACTION = "LastTransaction";
    private static String INITIAL_RESERVATION_LABEL = "InitialReservation";
    private static String ONE_TIME_RESERVATION = "OneTimeReservation";
    private static String CLOSING_PAYMENT_LABEL = "ClosingPayment";

    /**
     * Every all-upper-case value in this class, from SRV_MESSAGE_TYPE onward, equals the name of
     * its own field.
     */
    private static String SRV_MESSAGE_TYPE = "SRV_MESSAGE_TYPE";
    private static String SRV_SUB_MESSAGE_TYPE = "SRV_SUB_MESSAGE_TYPE";
    private static String SRV_TRS_STATUS = "SRV_TRS_STATUS";
    private static String MESSAGE_ID = "MESSAGE_ID";

    /**
     * The keys from MERCHANT_LABEL through POS_FINAL_AMOUNT hold only key names; PASSWORD and
     * TOKEN, for example, contain the words PASSWORD and TOKEN, not credential values.
     */
    private static String MERCHANT_LABEL = "MERCHANT_LABEL";
    private static String USER = "USER";
    private static String PASSWORD = "PASSWORD";
    private static String ACCESS_LEVEL = "ACCESS_LEVEL";
    private static String CLI = "CLI";
    private static String WEB_SERVICE_URL = "WEB_SERVICE_URL";
    private static String MERCHANT_CODE = "MERCHANT_CODE";
    private static String STORE_ID = "STORE_ID";
    private static String POS_NUMBER = "POS_NUMBER";
    private static String CASHIER_ID = "CASHIER_ID";
    private static String GLOBAL_STATUS = "GLOBAL_STATUS";
    private static String EXTENDED_RESULT = "EXTENDED_RESULT";
    private static String TOKEN = "TOKEN";
    private static String CURRENCY_CODE = "CURRENCY_CODE";
    private static String CURRENCY_FRACTION = "CURRENCY_FRACTION";
    private static String CURRENCY_ALPHA = "CURRENCY_ALPHA";
    private static String AUTH_RESPONSE_CODE = "AUTH_RESPONSE_CODE";
    private static String POS_FINAL_AMOUNT = "POS_FINAL_AMOUNT";

    private static String TEXT = "TEXT";
    private static String MESSAGE_CODE = "MESSAGE_CODE";
    private static String TIMEOUT = "TIMEOUT";
    private static String INPUT_TEXT = "INPUT_TEXT";
    private static String AUTH_NEEDED = "AUTH_NEEDED";
    private static String MIN_LENGTH = "MIN_LENGTH";
    private static String MAX_LENGTH = "MAX_LENGTH";
    private static String OFFLINE_TRS_COUNT = "OFFLINE_TRS_COUNT";
    private static String MASKED_ACCOUNT_IDENTIFIER = "MASKED_ACCOUNT_IDENTIFIER";
    private static String EXPIRATION_DATE = "EXPIRATION_DATE";
    private static String TICKET_TYPE = "TICKET_TYPE";
    private static String CARD_TOKEN = "CARD_TOKEN";
    private static String IMAGE = "IMAGE";
    private static String CODE = "CODE";
    private static String IS_CARD_REMOVAL_BEFORE_RESPONSE = "IS_CARD_REMOVAL_BEFORE_RESPONSE";
    /**
     * Unlike its upper-case neighbours, CALL_WS holds the camel-case value CallWS rather than its
     * own name, and REPORT_LABEL just below holds Report.
     */
    private static String CALL_WS = "CallWS";
    private static String DATA = "DATA";
    private static String DATA_ZLA = "DATA_ZLA";
    private static String REPORT_LABEL = "Report";
    private static String INITIAL_RESERVATION = "INITIAL_RESERVATION";
    private static String CLOSING_PAYMENT = "CLOSING_PAYMENT";
    private static String COMPLEMENTARY_PAYMENT = "COMPLEMENTARY_PAYMENT";
    private static String SUB_MESSAGE_TYPE = "SUB_MESSAGE_TYPE";
    /**
     * REFUSED holds the mixed-case Refused, and CARTE, CHEQUE, SCAN and CODE_NAME further down
     * hold Carte, Cheque, Scan and Code, so text matching must respect that case.
     */
    private static String REFUSED = "Refused";
    private static String AMOUNT = "AMOUNT";
    private static String IS_FORCED_CALL = "IS_FORCED_CALL";
    private static String MERCHANT_TRS_ID = "MERCHANT_TRS_ID";
    private static String REF_MERCHANT_TRS_ID = "REF_MERCHANT_TRS_ID";
    private static String RESERVATION_ID = "RESERVATION_ID";
    private static String MEAN_OF_PAYMENT = "MEAN_OF_PAYMENT";
    private static String TRS_ADVICE_IDENTIFIER = "TRS_ADVICE_IDENTIFIER";
    private static String CARTE = "Carte";
    private static String CHEQUE = "Cheque";
    private static String SCAN = "Scan";
    private static String CODE_NAME = "Code";

    //-------------Cheque----------------------------
    private static String CHQ_TRACK = "CHQ_TRACK";
    private static String CHQ_RLMC = "CHQ_RLMC";
    //-------------------Scan----------------------------
    private static String WALLET_DATA = "WALLET_DATA";
    //---------------- TICKET ---------------------------
    private static String HANDWRITTEN_TICKET = "HANDWRITTEN_TICKET";
    private static String SMS_TICKET = "SMS_TICKET";
    private static String HOLDER_TICKET = "HOLDER_TICKET";
    private static String MERCHANT_TICKET = "MERCHANT_TICKET";
    private static String LOCAL_TIMESTAMP = "LOCAL_TIMESTAMP";
    private static String APPLICATION_NAME = "APPLICATION_NAME";
    private static String SCHEME = "SCHEME";
    private static String AID = "AID";
    private static String ENTRY_MODE = "ENTRY_MODE";
    private static String TEST_INDICATOR = "TEST_INDICATOR";
    private static String SIGNATURE_REQUIRED = "SIGNATURE_REQUIRED";
    private static String AUTHORIZATION_NUMBER = "AUTHORIZATION_NUMBER";
    /**
     * TWO, THREE and FOUR hold the digit characters 2, 3 and 4 as String, as do ZERO and ONE
     * further down, so comparing them with an int or Integer never matches.
     */
    private static String TWO = "2";
    private static String THREE = "3";
    private static String FOUR = "4";

    private static String TRS_TYPE_ALLOWED = "TRS_TYPE_ALLOWED";

    private static String SUCCESS = "Success";
    private static String ERROR = "Error";
    private static String VAD = "VAD";

    // -------------- REPORT ------------------------
    private static String HARDWARE_REPORT = "HardwareReport";
    /**
     * Report names are camel case ending in Report, e.g. HARDWARE_REPORT holds HardwareReport;
     * FUNCTIONNAL_PARAMETER_REPORT keeps the spelling Functionnal in both name and value, so
     * matching text must use that exact spelling.
     */
    private static String RECONCILIATION_REPORT = "ReconciliationReport";
    private static String REMOTE_PARAMETERIZATION_REPORT = "RemoteParameterizationReport";
    private static String REFERENCE_PARAMETER_REPORT = "ReferenceParameterReport";
    private static String FUNCTIONNAL_PARAMETER_REPORT = "FunctionnalParameterReport";
    private static String SUMMARY_REPORT = "SummaryReport";
    private static String TERMINAL_SUMMARY_REPORT = "TerminalSummaryReport";
    private static String STATUS_NAME = "Status";
    // -------------- TERMINAL INFO ------------------------
    private static String TERMINAL_INFO = "TerminalInfo";
    /**
     * TERMINAL_INFO above is camel case, while the keys from TERMINAL_SUPPLIER through NO_ACK are
     * upper case and equal their field names.
     */
    private static String TERMINAL_SUPPLIER = "TERMINAL_SUPPLIER";
    private static String TERMINAL_MODEL = "TERMINAL_MODEL";
    private static String TERMINAL_SN = "TERMINAL_SN";
    private static String CLIENT_VERSION = "CLIENT_VERSION";
    private static String TERMINAL_FW = "TERMINAL_FW";
    private static String MERCHANT_PRIVATE_DATA = "MERCHANT_PRIVATE_DATA";
    private static String LAST_DUE_DATE = "LAST_DUE_DATE";
    private static String SERVICE_LABEL = "SERVICE_LABEL";
    private static String USER_LANGUAGE = "USER_LANGUAGE";
    private static String UPDATE_ACTIVATED = "UPDATE_ACTIVATED";
    private static String PROXY_V = "PROXY_V";
    private static String NO_ACK = "NO_ACK";
    private static String ZERO = "0";
    private static String ONE = "1";
    private static String MESSAGE_NAME = "MESSAGE_NAME";
    /**
     * Message names pair requests with responses: PosRequest with PosResponse, EftRequest with
     * EftResponse, SrvRequest with SrvResponse; PosAbort, PosStatus, PosPing and EftDisplay have
     * no partner.
     */
    private static String POS_REQUEST = "PosRequest";
    private static String POS_RESPONSE = "PosResponse";
    private static String EFT_REQUEST = "EftRequest";
    private static String EFT_RESPONSE = "EftResponse";
    private static String POS_ABORT = "PosAbort";
    private static String POS_STATUS = "PosStatus";
    private static String SRV_REQUEST = "SrvRequest";
    private static String SRV_RESPONSE = "SrvResponse";
    private static String POS_PING = "PosPing";
    private static String EFT_DISPLAY = "EftDisplay";


    // -------------- LABELS ------------------------
    private static String MESSAGE_TYPE = "MESSAGE_TYPE";
    /**
     * Uppercasing Debit gives DEBIT, a MessageType constant, but uppercasing PosDisplay gives
     * POSDISPLAY while the enum constant is INTERACTION_POSDISPLAY, so a plain case change does
     * not map every label.
     */
    private static String LOGIN_LABEL = "Login";
    private static String LOGOUT_LABEL = "Logout";
    private static String REPRINT_LAST_TRS = "ReprintLastTrs";
    private static String RECONCILIATION_LABEL = "Reconciliation";
    private static String REMOTE_PARAMETERIZATION = "RemoteParameterization";
    private static String DEBIT_LABEL = "Debit";
    private static String REFUND_LABEL = "Refund";
    private static String REVERSAL_LABEL = "Reversal";
    private static String ABORT_LABEL = "Abort";
    private static String POS_DISPLAY = "PosDisplay";
    private static String POS_QUESTION = "PosQuestion";
    private static String POS_ENTRY = "PosEntry";


    /**
     * Null after the no-argument constructor; set only by the one-argument constructor.
     */
    private ApplicationContext2 terminalConfig;

    /**
     * Leaves every instance field null.
     */
    public MessageKeys() {
    }

    /**
     * Stores the given reference as is, so a null argument stays null.
     */
    public MessageKeys(ApplicationContext2 terminalConfig) {
        this.terminalConfig = terminalConfig;
    }
}
