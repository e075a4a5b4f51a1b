package com.sylavex;

/**
 * The message type
 */
public enum MessageType {
    /**
     * Default msg type
     */
    UNKNOWN(0),
    /**
     * Login
     */
    LOGIN(1),
    /**
     * Reprint last transaction
     */
    REPRINTLASTTRS(2),

    /**
     * Reconciliation
     */
    RECONCILIATION(3),
    /**
     * remote parameterization
     */
    REMOTEPARAMETERIZATION(4),
    /**
     * Debit
     */
    DEBIT(5),
    /**
     * Refund
     */
    REFUND(6),
    /**
     * Reversal
     */
    REVERSAL(7),
    /**
     * Abandon
     */
    ABANDON(8),
    /**
     * InteractionPos Display
     */
    INTERACTION_POSDISPLAY(9),
    /**
     * InteractionPos Question
     */
    INTERACTION_POSQUESTION(10),
    /**
     * InteractionPos Entry
     */
    INTERACTION_POSENTRY(11),
    /**
     * InteractionPos Menu
     */
    INTERACTION_POSMENU(12),
    /**
     * InteractionPos Print
     */
    INTERACTION_POSPRINT(13),
    /**
     * Report
     */
    REPORT(14),

    /**
     * Logout
     */
    LOGOUT(15),

    /**
     * Status
     */
    STATUS(16),

    /**
     * last transaction
     */
    LAST_TRANSACTION(17),

    /**
     * initial reservation
     */
    INITIAL_RESERVATION(18),

    /**
     * EftInteractionDisplay
     */
    INTERACTION_EFTDISPLAY(19),

    /**
     * One Time Reservation
     */
    ONE_TIME_RESERVATION(20),
    /**
     * Closure
     */
    CLOSURE(21);


    /**
     * Looks up a constant by its exact declared name; Enum.valueOf throws IllegalArgumentException
     * for a name that does not match.
     */
    private static MessageType fromName(String name) {
        return Enum.valueOf(MessageType.class, name);
    }

    /**
     * Returns all possible values
     *
     * @return possible values
     */
    public static MessageType[] allValues() {
        // Returns a copy, so callers may change the array without affecting later calls.
        return MessageType.values().clone();
    }


    /**
     * The numeric code follows declaration order, from UNKNOWN at 0 up to CLOSURE at 21.
     */
    private final int code;

    MessageType(final int code) {
        this.code = code;
    }

    private int getCode() {
        return this.code;
    }
}
