/*
 * Holds two separate sets of bar width settings. The WIDE_WIDTH_ constants use 1 to 4 and the
 * NWRATIO_ constants use 11 to 13, so no value is shared between the sets.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum NwRatio {
    WIDE_WIDTH_1(1),
    WIDE_WIDTH_2(2),
    WIDE_WIDTH_3(3),
    WIDE_WIDTH_4(4),
    /**
     * Starts at 11 rather than continuing from 5, which keeps this set's values apart from the
     * WIDE_WIDTH_ range.
     */
    NWRATIO_1TO2(11),
    NWRATIO_1TO2_5(12),
    NWRATIO_1TO3(13);

    private int mValue;

    /**
     * Create interger value 
     *
     */
    NwRatio(int value)
    {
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
