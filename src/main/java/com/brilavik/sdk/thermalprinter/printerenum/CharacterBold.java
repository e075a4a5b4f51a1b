package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * The boolean says whether bold is on. BOLD_CANCEL carries false.
 */
public enum CharacterBold {
    BOLD_CANCEL(false),
    BOLD(true);

    private boolean mValue;

    /**
     * Create bollean value
     *
     */
    CharacterBold(boolean value)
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
