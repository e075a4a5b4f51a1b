package com.sylavex;

/**
 * Kinds of transaction held in EmvTransaction.bankCode (the ResultCode values).
 */
public final class BankCode {

    /** Card payment (debit). */
    public static final int CCB = ResultCode.codeOne;
    /** Refund (credit). */
    public static final int REFUND = ResultCode.codeTwo;
    /** Reversal (void). */
    public static final int REVERSAL = ResultCode.codeThree;
    /** Capture of a pre-authorised payment. */
    public static final int BP_B = ResultCode.codeFive;

    private BankCode() {
    }
}
