package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Zero disables dithering, and 1 selects error diffusion.
 */
public enum Dithering {
    DITHERING_DISABLE(0),
    DITHERING_ERRORDIFFUSION(1);

    private int mValue;

    /**
     * Create interger value 
     *
     */
    Dithering(int value)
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
