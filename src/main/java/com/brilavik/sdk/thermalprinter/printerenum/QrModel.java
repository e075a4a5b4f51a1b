package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * The values equal the model numbers 1 and 2.
 */
public enum QrModel {
    QR_MODEL_1(1),
    QR_MODEL_2(2);

    private int mValue;
    /**
     * Create interger value
     *
     */
    QrModel(int value) {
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
