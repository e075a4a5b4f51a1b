package com.sylavex;

/**
 * How a client acknowledges the data frames it receives (see AbstractClient).
 */
final class Flags {

    /** Every valid frame is acknowledged. */
    static final int DEFAULT = 0;
    /** Every valid frame is acknowledged with ACK. */
    static final int ACK = 1;
    /** Valid frames are answered with an invalid acknowledgment byte. */
    static final int INVALID_ACK = 2;
    /** Valid frames are not acknowledged. */
    static final int NO_ACK = 3;
    /** Two NAKs are sent before a valid frame is acknowledged. */
    static final int ACK_AFTER_TWO_NAKS = 4;

    private Flags() {
    }
}
