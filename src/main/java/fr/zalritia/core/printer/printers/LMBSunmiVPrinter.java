/*
 * Models the Sunmi V1 built-in printer, which the enum marks as a USB connection and which has no
 * displayer or Bluetooth device. It is named "Sunmi" when created fresh. It prints through the
 * shared inner printer service, which also serves as its PrinterReader. Barcode steps are 25 in
 * height and 1 in width.
 */
package fr.zalritia.core.printer.printers;

import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;

public class LMBSunmiVPrinter extends LMBSunmiPrinter {

    private static final int barcodeHeightStep = 25;
    private static final int barcodeWidthStep = 1;

    public LMBSunmiVPrinter() {
        super(SUNMI_MODELS.V1, "Sunmi");
    }

    public LMBSunmiVPrinter(PrinterModel savedModel) {
        super(SUNMI_MODELS.V1, savedModel);
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.SunmiV();
    }

    @Override
    public LMBPrinterService executeGetService() {
        // Fetches the singleton on every call instead of caching it in a field. The result is the
        // same service the other Sunmi models use.
        return LMBSunmiInnerPrinterService.getInstance();
    }

    @Override
    public PrinterReader getPrinterReader() {
        return (LMBSunmiInnerPrinterService)getService();
    }

    @Override
    public int getBarcodeHeightStep() {
        return barcodeHeightStep;
    }

    @Override
    public int getBarcodeWidthStep() {
        return barcodeWidthStep;
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }
}
