/*
 * Configures one ESC/POS printer model whose PRINTER_ID depends on an extra isWifi constructor
 * argument. After the superclass constructor, it assigns the same capability set as RP_E10, except
 * that REAL_TIME_COMMAND_SETTING_WAY is 2 instead of 1.
 */
package com.brilavik.sdk.thermalprinter.printer;

// Thermal printer driven with ESC/POS commands.
public class RP_D10 extends EscPosPrinter {

    /******************************
        Constructor
     ********************************/
    public RP_D10(int type, int port, int boraud, int data, int parity, int isWifi) {
        super(type, port, boraud, data, parity);

        /*set printer capability*/
        if(isWifi != 0) {
            PRINTER_ID = 28;
        }
        else {
            PRINTER_ID = 30;
        }
        // This is the field that differs from RP_E10, which sets 1.
        REAL_TIME_COMMAND_SETTING_WAY = 2;
        PAPER_WIDTH_VARIABILITY = 1;
        DRAWER_OPEN_CAPABILITY = true;
        BUZZER_CAPABILITY = true;
        REGISTER_STYLE_SHEET_CAPABILITY = true;
        UNREGISTER_STYLE_SHEET_CAPABILITY = true;
        BATTERY_EQUIPPED = false;
        HTML_FILE_CAPABILITY = true;
        RLE_CAPABILITY = false;

        // Parameter type 1 is used for all seven symbologies, matching RP_E10 and differing from
        // MP_B20's 2.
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
