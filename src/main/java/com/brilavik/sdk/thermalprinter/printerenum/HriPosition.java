/*
 * Encodes where human-readable barcode text is placed, from 0 for none to 3 for both positions.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum HriPosition {
    HRI_NONE(0),
    HRI_POSITION_ABOVE(1),
    HRI_POSITION_BELOW(2),
    /**
     * 3 is the sum of the above value, 1, and the below value, 2.
     */
    HRI_POSITION_ABOVE_BELOW(3);

    private int mValue;

    /**
     * Create interger value
     *
     */
    HriPosition(int value)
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
