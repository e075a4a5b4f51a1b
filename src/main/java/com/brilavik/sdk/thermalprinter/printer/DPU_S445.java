/*
 * Configures a wider sibling of DPU_S245 on top of EscPPrinter. Each constructor forwards the
 * connection settings to the superclass, then applies the same four capability limits held in
 * private constants. The result is the same raster image bounds, print span and code page CPU id
 * whichever constructor is used.
 */
package com.brilavik.sdk.thermalprinter.printer;

// Thermal printer driven with ESC/P commands.
public class DPU_S445 extends EscPPrinter {

    /******************************
        Constructor
     ********************************/
    public DPU_S445(int type, int port, int boraud, int data, int parity) {
        // The setters below run after super, so these per-model limits take precedence over
        // anything the superclass sets for them.
        super(type, port, boraud, data, parity);

        /*set dpu_s445 printer capability*/
        setRasterBitImageMaxWidth(PRINT_RASTER_BIT_IMAGE_MAX_WIDTH);
        setRasterBitImageMaxHeight(PRINT_RASTER_BIT_IMAGE_MAX_HEIGHT);
        setMaxPrintSpan(MAX_PRINT_SPAN);
        setMinimumCodePageCpuId(CPU_ID_CODE_PAGE_FONTS);
    }

    /**
     * The extra flowctrl and timeout go only to super; the capability block is duplicated from the
     * first constructor and must stay identical to it.
     */
    public DPU_S445(int type, int port, int boraud, int data, int parity, int flowctrl, int timeout) {
        super(type, port, boraud, data, parity, flowctrl, timeout);

        /*set dpu_s445 printer capability*/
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
     * More than double the 384 used by DPU_S245, while both keep 2400 for raster width and height.
     */
    private static final int MAX_PRINT_SPAN = 832;

    /**
     * The value differs from DPU_S245's 9, so the two models pass different minimums to
     * setMinimumCodePageCpuId.
     */
    private static final int CPU_ID_CODE_PAGE_FONTS = 7;
}
