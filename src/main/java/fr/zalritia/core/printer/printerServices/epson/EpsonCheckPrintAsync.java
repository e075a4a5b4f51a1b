/*
 * Prints onto an inserted check instead of reading it. insertPaper waits for insertion in place of
 * reading MICR data, and addData lays out the stored amount with an address from a string
 * resource, so the inherited sequence sends that page before ejecting.
 */
package fr.zalritia.core.printer.printerServices.epson;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.printer.HybridPrinter;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.printer.CheckControlCallback;

import java.math.BigDecimal;

public class EpsonCheckPrintAsync extends EpsonCheckControlAsync {

    private BigDecimal amount;

    EpsonCheckPrintAsync(String address, HybridPrinter hybridPrinter, BigDecimal amount, CheckControlCallback checkControlCallback) {
        super(address, hybridPrinter, checkControlCallback);
        this.amount = amount;
    }
    @Override
    protected boolean insertPaper() {
        waitOnHybdReceiveStart();

        boolean result = true;

        try {
            // Completion still comes through onHybdReceive, the only path that releases the
            // channel-1 wait.
            hybridPrinter.waitInsertion(HybridPrinter.PARAM_DEFAULT);
        }
        catch (Epos2Exception e) {
            displayError("waitInsertion", e);
            result = false;
        }

        if (result && waitOnHybdReceive() != 0) {
            result = false;
        }

        return result;
    }

    @Override
    protected boolean addData() {
        return  super.addData(amount, CommonsCore.getResourceString(R.string.document_wrapper_galeries_adresse1));
    }
}
