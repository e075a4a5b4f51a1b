package com.sylavex.common.nepsa.xml.simplexml.xpde;

/**
 * Message kinds with their wire text. toString returns that text, not the constant name, so string
 * concatenation yields for example "Debit_Differed".
 */
public enum MessageTypeEnumeration {
    /**
     * Debit message
     */
    DEBIT("Debit"),

    /**
     * Differed debit message.
     */
    DEBIT_DIFFERED("Debit_Differed"),
    /**
     * Refund message
     */
    REFUND("Refund"),
    /**
     * Reversal message
     */
    REVERSAL("Reversal"),
    /**
     * Initial reservation message
     */
    INITIAL_RESERVATION("InitialReservation"),
    /**
     * Additional reservation message
     */
    ADDITIONAL_RESERVATION("AdditionalReservation"),
    /**
     * One-time reservation message
     */
    ONE_TIME_RESERVATION("OneTimeReservation"),
    /**
     * Closing payment message
     */
    CLOSING_PAYMENT("ClosingPayment"),
    /**
     * Complementary payment message
     */
    COMPLEMENTARY_PAYMENT("ComplementaryPayment"),
    /**
     * Reprint of a ticket.
     */
    REPRINT("Reprint"),
    /**
     * Remote parameterization message
     */
    REMOTE_PARAMETERIZATION("RemoteParameterization"),
    /**
     * Closure message
     */
    CLOSURE("Closure"),
    /**
     * Reconciliation message
     */
    RECONCILIATION("Reconciliation"),
    /**
     * Report message
     */
    REPORT("Report"),
    /**
     * Transaction list message
     */
    TRANSACTION_LIST("TransactionList"),
    /**
     * Loyalty message
     */
    LOYALTY("Loyalty"),
    /**
     * System message
     */
    SYSTEM("System"),
    /**
     * Login message
     */
    LOGIN("Login"),
    /**
     * Logout message
     */
    LOGOUT("Logout"),
    /**
     * Gets a data value
     */
    GET_DATA("GetData"),
    /**
     * Sets a data value
     */
    SET_DATA("SetData"),
    /**
     * Creates a data value
     */
    CREATE_DATA("CreateData"),
    /**
     * Shutdown message
     */
    SHUTDOWN("Shutdown"),
    /**
     * Require a reprint of most recent transaction.
     */
    REPRINT_LAST_TRS("ReprintLastTrs"),
    /**
     * Error Message
     */
    ERROR("Error");

    private final String value;

    MessageTypeEnumeration(String v) {
        this.value = v;
    }

    /**
     * Expects the constant name, such as "DEBIT_DIFFERED", not the wire text. An unknown name
     * throws IllegalArgumentException.
     */
    private static MessageTypeEnumeration fromName(String name) {
        return Enum.valueOf(MessageTypeEnumeration.class, name);
    }

    private static MessageTypeEnumeration[] getValues() {
        return MessageTypeEnumeration.values().clone();
    }

    /**
     * Matches on wire text, case-sensitive, and returns null instead of throwing when there is no
     * match.
     */
    private static MessageTypeEnumeration fromValue(String v) {
        for (MessageTypeEnumeration e : MessageTypeEnumeration.values().clone()) {
            if (e.value.equals(v)) {
                return e;
            }
        }
        return null;
    }

    private String getValue() {
        return value;
    }

    /**
     * Overridden so the wire value is what gets printed or embedded. Code that needs the constant
     * name must call name().
     */
    @Override
    public final String toString() {
        return this.value;
    }
}
