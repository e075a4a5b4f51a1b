/*
 * Stores an amount and a company, but its addData calls the no-argument base version, which builds
 * no page. hasDataToSend therefore stays false and sendData skips, so the session behaves like a
 * plain read.
 */
package fr.zalritia.core.printer.printerServices.epson;

import com.epson.epos2.printer.HybridPrinter;

import fr.zalritia.core.printer.CheckControlCallback;

import java.math.BigDecimal;

public class EpsonPrinterControlCheque extends EpsonCheckControlAsync {

    private BigDecimal amount;
    private String company;

    /**
     * Unlike its siblings, this constructor takes the callback first.
     */
    protected EpsonPrinterControlCheque(CheckControlCallback checkControlCallback, String address, HybridPrinter hybridPrinter, BigDecimal amount, String company) {
        super(address, hybridPrinter, checkControlCallback);
        this.amount = amount;
        this.company = company;
    }

    @Override
    protected boolean addData() {
        return super.addData();
    }
}
