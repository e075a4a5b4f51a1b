/*
 * Pairs a printer with a wrapper and a label and tracks one print attempt through PrintingState. A
 * new line starts in PAUSE and switches to LAUNCHED when print is called. The outcome then sets OK
 * or FAILED before the caller's callback runs, so that callback already sees the final state.
 */
package fr.zalritia.core.printer.utils;

import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

public class MultiPrintingLine {
    public LMBAbstractPrinter printer;
    public LMBWrapper wrapper;
    public String lib;

    public PrintingState state;

    public MultiPrintingLine(LMBAbstractPrinter printer, LMBWrapper wrapper, String lib) {
        this.printer = printer;
        this.wrapper = wrapper;
        this.lib = lib;
        this.state = PrintingState.PAUSE;
    }

    /**
     * The callback is used only when the outcome arrives, so a null callback fails at that point
     * rather than here.
     */
    public void print(final LMBPrintingCallback callback){
        this.state = PrintingState.LAUNCHED;
        RCSinglePrinterManager.Print(printer, wrapper, new LMBPrintingCallback() {
            @Override
            public void onFailed(String error) {
                MultiPrintingLine.this.state = PrintingState.FAILED;
                callback.onFailed(error);
            }

            @Override
            public void onDone() {
                MultiPrintingLine.this.state = PrintingState.OK;
                callback.onDone();
            }
        });
    }

    public enum PrintingState{
        PAUSE,
        LAUNCHED,
        OK ,
        FAILED
    }
}
