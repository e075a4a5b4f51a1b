/*
 * Configures one ESC/POS printer model by overwriting inherited capability fields after
 * EscPosPrinter's constructor runs. It has a fixed PRINTER_ID of 26, drawer, buzzer, style sheet
 * and HTML support, no battery or RLE, and parameter type 1 for every symbology.
 */
package com.brilavik.sdk.thermalprinter.printer;

// Thermal printer driven with ESC/POS commands.
public class RP_E10 extends EscPosPrinter {

    /******************************
        Constructor
     ********************************/
    public RP_E10(int type, int port, int boraud, int data, int parity) {
        // The assignments that follow replace whatever the superclass constructor stored in the
        // same fields.
        super(type, port, boraud, data, parity);

        /*set printer capability*/
        PRINTER_ID = 26;
        // RP_D10 sets 2 here and MP_B20 sets 0, so this field separates the otherwise matching RP
        // models.
        REAL_TIME_COMMAND_SETTING_WAY = 1;
        PAPER_WIDTH_VARIABILITY = 1;
        DRAWER_OPEN_CAPABILITY = true;
        BUZZER_CAPABILITY = true;
        REGISTER_STYLE_SHEET_CAPABILITY = true;
        UNREGISTER_STYLE_SHEET_CAPABILITY = true;
        BATTERY_EQUIPPED = false;
        HTML_FILE_CAPABILITY = true;
        RLE_CAPABILITY = false;
        
        BARCODE_PARAMETER_TYPE = 1;
        QRCODE_PARAMETER_TYPE = 1;
        PDF417_PARAMETER_TYPE = 1;
        DATAMATRIX_PARAMETER_TYPE = 1;
        GS1_STACKED_PARAMETER_TYPE = 1;
        GS1_STACKED_OMNI_DIRECTIONAL_PARAMETER_TYPE = 1;
        GS1_EXPANDED_STACKED_PARAMETER_TYPE = 1;

        STATUS_ERROR_MASK = 223;
    }
}
