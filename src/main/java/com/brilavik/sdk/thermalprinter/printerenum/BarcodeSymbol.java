/*
 * Maps each barcode symbology constant to a fixed integer exposed through getValue. Some constants
 * share one value: JAN13 and EAN13 both give 2, JAN8 and EAN8 both give 3, and the two ADDON
 * constants both give 22.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum BarcodeSymbol {
    BARCODE_SYMBOL_UPC_A(0),
    BARCODE_SYMBOL_UPC_E(1),
    BARCODE_SYMBOL_EAN13(2),
    /**
     * Shares 2 with EAN13, so the integer cannot tell the two constants apart, although comparing
     * enum constants still can.
     */
    BARCODE_SYMBOL_JAN13(2),
    BARCODE_SYMBOL_EAN8(3),
    BARCODE_SYMBOL_JAN8(3),
    BARCODE_SYMBOL_CODE39(4),
    BARCODE_SYMBOL_CODE93(72),
    BARCODE_SYMBOL_CODE128(73),
    BARCODE_SYMBOL_ITF(5),
    BARCODE_SYMBOL_CODABAR(6),
    BARCODE_SYMBOL_EAN13_ADDON(22),
    BARCODE_SYMBOL_JAN13_ADDON(22),
    BARCODE_SYMBOL_GS1_OMNI_DIRECTIONAL(75),
    BARCODE_SYMBOL_GS1_TRUNCATED(76),
    BARCODE_SYMBOL_GS1_LIMITED(77),
    BARCODE_SYMBOL_GS1_EXPANDED(78);

    /**
     * Set once in the constructor and never reassigned, so each constant's value is fixed.
     */
    private int mValue;

    /**
     * Create interger value
     *
     */
    BarcodeSymbol(int value)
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
