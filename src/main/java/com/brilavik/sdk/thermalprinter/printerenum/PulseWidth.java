/*
 * Maps drawer pulse on/off time options to small integers, where each value is the name's number
 * divided by 100.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum PulseWidth {
    /**
     * For example, ON_OFF_TIME_300 gives 3 and ON_OFF_TIME_800 gives 8, the largest value.
     */
    ON_OFF_TIME_100(1),
    ON_OFF_TIME_200(2),
    ON_OFF_TIME_300(3),
    ON_OFF_TIME_400(4),
    ON_OFF_TIME_500(5),
    ON_OFF_TIME_600(6),
    ON_OFF_TIME_700(7),
    ON_OFF_TIME_800(8);

    private int mValue;

    /**
     * Create interger value
     *
     */
    PulseWidth(int value) {
        mValue = value;
    }

    /**
     * Return interger value
     *
     * @return value
     */
    public int getValue() {

        return mValue;
    }
}
