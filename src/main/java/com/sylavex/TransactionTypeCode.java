package com.sylavex;

public enum TransactionTypeCode {
    /**
     * Unknown or undefined transaction.
     */
    UNKNOWN(0),

    DEBIT(1),

    /**
     * Reversal of {@link #DEBIT}.
     */
    REVERSAL_DEBIT(2),

    /**
     * Credit.
     */
    CREDIT(3),

    /**
     * Reversal of {@link #CREDIT}.
     */
    REVERSAL_CREDIT(4),

    /**
     * Cash advance.
     */
    CASH_ADVANCE(5),

    QUASI_CASH(6),

    INITIAL_RESERVATION(7),

    /**
     * Additional {@link #INITIAL_RESERVATION}.
     */
    ADDITIONAL_RESERVATION(8),

    ONE_TIME_RESERVATION(9),

    CLOSING_PAYMENT(10),

    COMPLEMENTARY_PAYMENT(11),

    PROPRIETARY(12),

    ADVICE_DEBIT(13),

    ADVICE_REFUND(14),

    ADVICE_REVERSAL(15),

    ADVICE_NONACHIEVED(16),

    /**
     * Authorization request.
     */
    AUTHORIZATION(17),

    DEBIT_DIFFERED(18),

    INFORMATION(19),

    NO_SHOW(20),

    COMPLEMENTARY_REFUND(21),

    REVERSAL_RESERVATION(22),

    BALANCE(23),

    /**
     * Reversal of {@link #CASH_ADVANCE}.
     */
    REVERSAL_CASH_ADVANCE(24),

    BILLING(25),

    /**
     * Reversal of {@link #BILLING}.
     */
    REVERSAL_BILLING(26),

    /**
     * Initialization advice.
     */
    INITIALISATION_ADVICE(27);

    /**
     * The code.
     */
    public int code;

    /**
     * Trivial constructor.
     */

    TransactionTypeCode(int code) {
        // Each code equals the constant's ordinal, running 0 to 27 in declaration order. Keep that
        // when adding constants.
        this.code = code;
    }

    /**
     * Gets the enum from its name.
     */
    private static TransactionTypeCode fromName(String enumName) {
        // An unknown name throws IllegalArgumentException and a null name throws
        // NullPointerException.
        return Enum.valueOf(TransactionTypeCode.class, enumName);
    }

    /**
     * Returns a copy of {@link #values()}.
     *
     * @return The copy.
     */
    private static TransactionTypeCode[] copyValues() {
        // values() already returns a new array; the clone makes one more copy.
        return TransactionTypeCode.values().clone();
    }

    /**
     * Gets the integer code.
     */
    public final int getCode() {
        return this.code;
    }
}
