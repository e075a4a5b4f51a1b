/*
 * Models the Sunmi T2 built-in printer, a Bluetooth model paired with the dual-screen displayer.
 * Printing goes through the shared Sunmi inner printer service, which is also returned as its
 * PrinterReader. The Bluetooth device comes from the constructor or is resolved lazily by address.
 * Barcode steps are fixed at 25 in height and 1 in width.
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

public class LMBSunmiT2Printer extends LMBSunmiPrinter implements WithDisplayer {
    /**
     * Stays null for printers restored from a saved model until getDevice resolves it.
     */
    private BluetoothDevice device;
    private LMBSunmiInnerPrinterService service;

    private static final int barcodeHeightStep = 25;
    private static final int barcodeWidthStep = 1;

    public LMBSunmiT2Printer(BluetoothDevice device) {
        super(SUNMI_MODELS.T2, device.getAddress());
        this.device = device;
    }

    public LMBSunmiT2Printer(PrinterModel savedModel) {
        super(SUNMI_MODELS.T2, savedModel);
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.SunmiT2();
    }

    public BluetoothDevice getDevice() {
        if(device == null){
            // May still be null if the device cannot be created and is not paired; the lookup is
            // then repeated on the next call.
            device = getSunmiBluetoothDevice();
        }
        return device;
    }

    @Override
    public LMBPrinterService executeGetService() {
        if(service == null){
            // Holds the shared singleton rather than a per-printer service, so state in that
            // service is common to all Sunmi printers.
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
        // Returns the same dual-screen displayer singleton that the T model uses.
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
