package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * The alignments are 0 for left, 1 for center and 2 for right.
 */
public enum PrintAlignment {
    ALIGNMENT_LEFT(0),
    ALIGNMENT_CENTER(1),
    ALIGNMENT_RIGHT(2);

    private int mValue;

    /**
     * Create interger value 
     *
     */
    PrintAlignment(int value) {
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
