/*
 * Configures one thermal printer model on top of EscPPrinter. Both constructors pass the
 * connection settings to the superclass, then record four capability limits through inherited
 * setters. Those limits come from this class's private constants, so either construction path
 * yields the same raster image bounds, print span and minimum code page CPU id.
 */
package com.brilavik.sdk.thermalprinter.printer;

// Thermal printer driven with ESC/P commands.
public class DPU_S245 extends EscPPrinter {

    /******************************
        Constructor
     ********************************/
    public DPU_S245(int type, int port, int boraud, int data, int parity) {
        // The capability setters run only after the superclass constructor returns, so any value
        // it sets for these limits is replaced here.
        super(type, port, boraud, data, parity);

        /*set DPU-S245 printer capability*/
        setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
        setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
        setMaxPrintSpan(MAX_PRINT_SPAN);
        setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
    }

    /**
     * Adds flow control and timeout to the five-argument form, then repeats the same capability
     * block, so an edit to one block must be copied to the other.
     */
    public DPU_S245(int type, int port, int boraud, int data, int parity, int flowctrl, int timeout) {
        super(type, port, boraud, data, parity, flowctrl, timeout);

        /*set DPU-S245 printer capability*/
        setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
        setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
        setMaxPrintSpan(MAX_PRINT_SPAN);
        setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
    }

    /******************************
            Constant
     ********************************/
    private static final int PRINT_RASTER_BIT_IMAGE_MAX_WIDTH = 2400;

    private static final int PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT = 2400;

    /**
     * DPU_S445 uses 832 for this same setting; the raster bounds are identical across the two
     * models.
     */
    private static final int MAX_PRINT_SPAN = 384;

    private static final int CPU_ID_CODE_PAGE_FONTS = 9;

}
