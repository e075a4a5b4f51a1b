package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Each font maps to an index: FONT_A is 0 and FONT_B is 1.
 */
public enum CharacterFont {
    FONT_A(0),
    FONT_B(1);

    private int mValue;

    /**
     * Create interger value
     *
     */
    CharacterFont(int value)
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
