package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * The values equal the mode numbers 2 to 5.
 */
public enum MaxiCodeMode {
    MAXI_CODE_2(2),
    MAXI_CODE_3(3),
    MAXI_CODE_4(4),
    MAXI_CODE_5(5);

    private int mValue;

    /**
     * Create interger value 
     *
     */
    MaxiCodeMode(int value)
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
