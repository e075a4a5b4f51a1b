/*
 * Maps DataMatrix size choices to sequential integers. AUTO is 0, the square sizes run from 1 to
 * 24 in ascending order, and the six rectangular sizes take 25 to 30.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum DataMatrixModule {
    /**
     * Each value currently equals the constant's declaration position, but getValue returns the
     * stored number, not ordinal(), so reordering constants would not change any value.
     */
    DATA_MATRIX_AUTO(0),
    DATA_MATRIX_10_10(1),
    DATA_MATRIX_12_12(2),
    DATA_MATRIX_14_14(3),
    DATA_MATRIX_16_16(4),
    DATA_MATRIX_18_18(5),
    DATA_MATRIX_20_20(6),
    DATA_MATRIX_22_22(7),
    DATA_MATRIX_24_24(8),
    DATA_MATRIX_26_26(9),
    DATA_MATRIX_32_32(10),
    DATA_MATRIX_36_36(11),
    DATA_MATRIX_40_40(12),
    DATA_MATRIX_44_44(13),
    DATA_MATRIX_48_48(14),
    DATA_MATRIX_52_52(15),
    DATA_MATRIX_64_64(16),
    DATA_MATRIX_72_72(17),
    DATA_MATRIX_80_80(18),
    DATA_MATRIX_88_88(19),
    DATA_MATRIX_96_96(20),
    DATA_MATRIX_104_104(21),
    DATA_MATRIX_120_120(22),
    DATA_MATRIX_132_132(23),
    DATA_MATRIX_144_144(24),
    /**
     * The rectangular entries start at 25, immediately after the last square value, 24.
     */
    DATA_MATRIX_8_18(25),
    DATA_MATRIX_8_32(26),
    DATA_MATRIX_12_26(27),
    DATA_MATRIX_12_36(28),
    DATA_MATRIX_16_36(29),
    DATA_MATRIX_16_48(30);

    private int mValue;

    /**
     * Create interger value
     *
     */
    DataMatrixModule(int value)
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
