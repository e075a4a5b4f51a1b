package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Zero selects standard PDF417, and 1 selects compact.
 */
public enum Pdf417Symbol {
    PDF417_STANDARD(0),
    PDF417_COMPACT(1);

    private int mValue;
    /**
     * Create interger value 
     *
     */
    Pdf417Symbol(int value) {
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
