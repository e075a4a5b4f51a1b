/*
 * Models the Sunmi T built-in printer, a Bluetooth model that uses the dual-screen displayer. The
 * shared Sunmi inner printer service does the printing and is returned as its PrinterReader. The
 * Bluetooth device is taken from the constructor or looked up lazily by the fixed internal
 * address. Barcode height and width steps are 25 and 1.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;

import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.displayer.sunmi.LMBSunmiDualScreenDisplayer;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;

public class LMBSunmiTPrinter extends LMBSunmiPrinter implements WithDisplayer {
    /**
     * Left null by the saved-model constructor and filled in on the first getDevice call that
     * finds the device.
     */
    private BluetoothDevice device;
    private LMBSunmiInnerPrinterService service;

    private static final int barcodeHeightStep = 25;
    private static final int barcodeWidthStep = 1;

    public LMBSunmiTPrinter(BluetoothDevice device) {
        super(SUNMI_MODELS.T, device.getAddress());
        this.device = device;
    }

    public LMBSunmiTPrinter(PrinterModel savedModel) {
        super(SUNMI_MODELS.T, savedModel);
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.SunmiT();
    }

    public BluetoothDevice getDevice() {
        if(device == null){
            // A failed lookup leaves the field null, so later calls try again instead of caching
            // the failure.
            device = getSunmiBluetoothDevice();
        }
        return device;
    }

    @Override
    public LMBPrinterService executeGetService() {
        if(service == null){
            // Caches the shared singleton, so each Sunmi printer instance talks to the same inner
            // printer service.
            service = LMBSunmiInnerPrinterService.getInstance();
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return (LMBSunmiInnerPrinterService) getService();
    }

    @Override
    public LMBDisplayer getDisplayer() {
        // Shares the dual-screen displayer singleton with the T2 model.
        return LMBSunmiDualScreenDisplayer.getInstance();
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
