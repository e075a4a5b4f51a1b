/*
 * Holds error correction levels for two symbologies in one enum. The QR constants carry the ASCII
 * code of the level letter in their name, and the PDF417 constants carry the level digit 0 to 8.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum ErrorCorrection {
    /**
     * 'L' is 76, 'M' is 77, 'Q' is 81 and 'H' is 72 in ASCII, so these QR values do not run in
     * order of correction strength.
     */
    QR_ERROR_CORRECTION_L(76),
    QR_ERROR_CORRECTION_M(77),
    QR_ERROR_CORRECTION_Q(81),
    QR_ERROR_CORRECTION_H(72),
    /**
     * PDF417 values equal the digit in the name, from 0 to 8.
     */
    PDF417_ERROR_CORRECTION_0(0),
    PDF417_ERROR_CORRECTION_1(1),
    PDF417_ERROR_CORRECTION_2(2),
    PDF417_ERROR_CORRECTION_3(3),
    PDF417_ERROR_CORRECTION_4(4),
    PDF417_ERROR_CORRECTION_5(5),
    PDF417_ERROR_CORRECTION_6(6),
    PDF417_ERROR_CORRECTION_7(7),
    PDF417_ERROR_CORRECTION_8(8);

    private int mValue;

    /**
     * Create interger value
     *
     */
    ErrorCorrection(int value) {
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
