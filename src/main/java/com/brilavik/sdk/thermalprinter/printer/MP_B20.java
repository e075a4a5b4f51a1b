/*
 * Describes one ESC/POS printer model by assigning inherited capability fields after
 * EscPosPrinter's constructor runs. Unlike the RP models, it marks a battery and RLE support,
 * turns off drawer, buzzer, style sheet and HTML support, and uses parameter type 2 for every
 * symbology.
 */
package com.brilavik.sdk.thermalprinter.printer;

// Thermal printer driven with ESC/POS commands.
public class MP_B20 extends EscPosPrinter {

    /******************************
     Constructor
     ********************************/

    public MP_B20(int type, int port, int boraud, int data, int parity) {
        // Every field assignment below follows super, so these values replace any defaults the
        // superclass constructor wrote to the same fields.
        super(type, port, boraud, data, parity);
        /*set printer capability*/
        MAX_QRCODE_SIZE = 1725;
        PRINTER_ID = 33;
        
        REAL_TIME_COMMAND_SETTING_WAY = 0;
        PAPER_WIDTH_VARIABILITY = 0;
        DRAWER_OPEN_CAPABILITY = false;
        BUZZER_CAPABILITY = false;
        REGISTER_STYLE_SHEET_CAPABILITY = false;
        UNREGISTER_STYLE_SHEET_CAPABILITY = false;
        BATTERY_EQUIPPED = true;
        HTML_FILE_CAPABILITY = false;
        RLE_CAPABILITY = true;

        // All seven symbology parameter types are set to 2, whereas RP_D10 and RP_E10 use 1 for
        // each.
        BARCODE_PARAMETER_TYPE = 2;
        QRCODE_PARAMETER_TYPE = 2;
        PDF417_PARAMETER_TYPE = 2;
        DATAMATRIX_PARAMETER_TYPE = 2;
        GS1_STACKED_PARAMETER_TYPE = 2;
        GS1_STACKED_OMNI_DIRECTIONAL_PARAMETER_TYPE = 2;
        GS1_EXPANDED_STACKED_PARAMETER_TYPE = 2;

        STATUS_ERROR_MASK = 23;
    }
}
