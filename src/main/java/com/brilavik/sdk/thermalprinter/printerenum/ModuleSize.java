/*
 * Gathers module width or size choices for five symbologies, each constant's value being the
 * trailing number in its name. The groups cover different ranges: plain barcodes 2 to 6, PDF417 2
 * to 8, and QR, DataMatrix and GS1 DataBar 2 to 16. Because groups overlap, constants from
 * different symbologies can return the same integer, so getValue alone cannot show which symbology
 * a constant was meant for.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum ModuleSize {
    /**
     * The barcode group stops at 6, so a value above 6 for a plain barcode can only come from
     * another group's constant.
     */
    BARCODE_MODULE_WIDTH_2(2),
    BARCODE_MODULE_WIDTH_3(3),
    BARCODE_MODULE_WIDTH_4(4),
    BARCODE_MODULE_WIDTH_5(5),
    BARCODE_MODULE_WIDTH_6(6),

    /**
     * PDF417 widths extend to 8, two steps beyond the plain barcode group.
     */
    PDF417_MODULE_WIDTH_2(2),
    PDF417_MODULE_WIDTH_3(3),
    PDF417_MODULE_WIDTH_4(4),
    PDF417_MODULE_WIDTH_5(5),
    PDF417_MODULE_WIDTH_6(6),
    PDF417_MODULE_WIDTH_7(7),
    PDF417_MODULE_WIDTH_8(8),

    /**
     * QR_MODULE_SIZE_4 and PDF417_MODULE_WIDTH_4 are different constants but both return 4.
     */
    QR_MODULE_SIZE_2(2),
    QR_MODULE_SIZE_3(3),
    QR_MODULE_SIZE_4(4),
    QR_MODULE_SIZE_5(5),
    QR_MODULE_SIZE_6(6),
    QR_MODULE_SIZE_7(7),
    QR_MODULE_SIZE_8(8),
    QR_MODULE_SIZE_9(9),
    QR_MODULE_SIZE_10(10),
    QR_MODULE_SIZE_11(11),
    QR_MODULE_SIZE_12(12),
    QR_MODULE_SIZE_13(13),
    QR_MODULE_SIZE_14(14),
    QR_MODULE_SIZE_15(15),
    QR_MODULE_SIZE_16(16),

    DATAMATRIX_MODULE_SIZE_2(2),
    DATAMATRIX_MODULE_SIZE_3(3),
    DATAMATRIX_MODULE_SIZE_4(4),
    DATAMATRIX_MODULE_SIZE_5(5),
    DATAMATRIX_MODULE_SIZE_6(6),
    DATAMATRIX_MODULE_SIZE_7(7),
    DATAMATRIX_MODULE_SIZE_8(8),
    DATAMATRIX_MODULE_SIZE_9(9),
    DATAMATRIX_MODULE_SIZE_10(10),
    DATAMATRIX_MODULE_SIZE_11(11),
    DATAMATRIX_MODULE_SIZE_12(12),
    DATAMATRIX_MODULE_SIZE_13(13),
    DATAMATRIX_MODULE_SIZE_14(14),
    DATAMATRIX_MODULE_SIZE_15(15),
    DATAMATRIX_MODULE_SIZE_16(16),

    GS1DATABAR_MODULE_SIZE_2(2),
    GS1DATABAR_MODULE_SIZE_3(3),
    GS1DATABAR_MODULE_SIZE_4(4),
    GS1DATABAR_MODULE_SIZE_5(5),
    GS1DATABAR_MODULE_SIZE_6(6),
    GS1DATABAR_MODULE_SIZE_7(7),
    GS1DATABAR_MODULE_SIZE_8(8),
    GS1DATABAR_MODULE_SIZE_9(9),
    GS1DATABAR_MODULE_SIZE_10(10),
    GS1DATABAR_MODULE_SIZE_11(11),
    GS1DATABAR_MODULE_SIZE_12(12),
    GS1DATABAR_MODULE_SIZE_13(13),
    GS1DATABAR_MODULE_SIZE_14(14),
    GS1DATABAR_MODULE_SIZE_15(15),
    GS1DATABAR_MODULE_SIZE_16(16);

    /**
     * Assigned only in the constructor, so a constant's value never changes after class
     * initialization.
     */
    private int mValue;

    /**
     * Create interger value 
     *
     */
    ModuleSize(int value) {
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
