/*
 * Models the Sunmi T2 mini built-in printer, a Bluetooth model that also drives a customer
 * display. It uses the shared Sunmi inner printer service, which is also its PrinterReader. The
 * Bluetooth device is either passed to the constructor or looked up lazily through
 * getSunmiBluetoothDevice. Barcode steps are 25 in height and 1 in width.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;

import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.displayer.sunmi.LMBSunmiT2miniDisplayer;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;

public class LMBSunmiT2MiniPrinter extends LMBSunmiPrinter implements WithDisplayer {
    /**
     * Null when the printer is rebuilt from a saved model; getDevice fills it on demand.
     */
    private BluetoothDevice device;
    private LMBSunmiInnerPrinterService service;

    private static final int barcodeHeightStep = 25;
    private static final int barcodeWidthStep = 1;

    public LMBSunmiT2MiniPrinter(BluetoothDevice device) {
        super(SUNMI_MODELS.T2Mini, device.getAddress());
        this.device = device;
    }

    public LMBSunmiT2MiniPrinter(PrinterModel savedModel) {
        super(SUNMI_MODELS.T2Mini, savedModel);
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
    public LMBDisplayer getDisplayer() {
        // Unlike the T and T2 classes, this passes the printer itself to the T2 mini displayer's
        // getInstance.
        return LMBSunmiT2miniDisplayer.getInstance(this);
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.SunmiT2Mini();
    }

    @Override
    public LMBPrinterService executeGetService() {
        if(service == null){
            // Caches the shared singleton, so every instance of this class ends up using the same
            // inner printer service.
            service = LMBSunmiInnerPrinterService.getInstance();
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return (LMBSunmiInnerPrinterService)getService();
    }

    public BluetoothDevice getDevice() {
        if(device == null){
            // The lookup can return null. The field then stays null, and the next call tries
            // again.
            device = getSunmiBluetoothDevice();
        }
        return device;
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }
}
