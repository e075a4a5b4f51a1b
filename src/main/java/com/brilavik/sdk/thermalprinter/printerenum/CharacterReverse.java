package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * The boolean says whether reverse is on. REVERSE_CANCEL carries false.
 */
public enum CharacterReverse {
    REVERSE_CANCEL(false),
    REVERSE(true);

    private boolean mValue;

    /**
     * Create boolean value 
     *
     */
    CharacterReverse(boolean value)
    {
        mValue = value;
    }

    /**
     * Return boolean value 
     *
     * @return value
     */
    public boolean getValue() {
        return mValue;
    }
}
