/*
 * Runs the inherited session unchanged: reads the check's MICR line, adds no page and ejects.
 */
package fr.zalritia.core.printer.printerServices.epson;

import com.epson.epos2.printer.HybridPrinter;

import fr.zalritia.core.printer.CheckControlCallback;

public class EpsonCheckReadlAsync extends EpsonCheckControlAsync {

    EpsonCheckReadlAsync(String address, HybridPrinter hybridPrinter, CheckControlCallback checkControlCallback) {
        super(address, hybridPrinter, checkControlCallback);
    }

}
