package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * These values are passed through as given. Partial cut is one above full.
 */
public enum CuttingMethod {
    CUT_FULL(65),
    CUT_PARTIAL(66);

    private int mValue;

    /**
     * Create interger value 
     *
     */
    CuttingMethod(int value)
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
