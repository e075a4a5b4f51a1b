package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Zero cancels underline. 1 and 2 pick the two underline styles.
 */
public enum CharacterUnderline {
    UNDERLINE_CANCEL(0),
    UNDERLINE_1(1),
    UNDERLINE_2(2);

    private int mValue;

    /**
     * Create interger value
     *
     */
    CharacterUnderline(int value)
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
