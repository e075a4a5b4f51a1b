package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Drawer numbers are 1-based.
 */
public enum DrawerNum {
    DRAWER_1(1),
    DRAWER_2(2);

    private int mValue;

    /**
     * Create interger value 
     *
     */
    DrawerNum(int value)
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
