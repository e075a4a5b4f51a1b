/*
 * Represents a USB printer found by scanning the Android USB device list for devices whose
 * manufacturer name starts with a fixed prefix. A printer built from a live device keeps that
 * device and its context. A printer rebuilt from a saved model gets neither; setUsbDevice can
 * supply the device later. One service object is created on first request and reused, and it also
 * serves as the printer's reader.
 */
package fr.zalritia.core.printer.printers;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBAdvantechPrinterService;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.HashMap;
import java.util.Iterator;

public class LMBAdvantechPrinter extends LMBAbstractPrinter<LMBAdvantechPrinterService> {
    private static final String ADVANTECH_MANUFACTURER_NAME = "Microchip";
    private static final String PRINTER_TYPE_ADVANTECH = "Advantech";

    private static final int barcodeHeightStep = 25;
    private static final int barcodeWidthStep = 1;

    private Context context;
    private UsbDevice usbDevice;
    private LMBAdvantechPrinterService service;

    public LMBAdvantechPrinter(Context c, UsbDevice device) {
        // The device's product id, as a decimal string, goes to the base constructor.
        super(CONNEXION_TYPE.USB, DEVICE_MARQUE.ADVANTECH, String.valueOf(device.getProductId()));
        context = c;
        usbDevice = device;
        address = getDeviceName();
    }

    public LMBAdvantechPrinter(PrinterModel model) {
        // The model's connection type is forced to USB before the model reaches the base
        // constructor.
        super(DEVICE_MARQUE.ADVANTECH, model.setConnexionType(CONNEXION_TYPE.USB));
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Advantech();
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_ADVANTECH;
    }

    @Override
    public LMBAdvantechPrinterService executeGetService() {
        // Lazy creation: the first call captures the current context, and later calls return the
        // same service. A printer built from a model has no context at this point.
        if(service == null) {
            service = new LMBAdvantechPrinterService(context, this);
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        // The cached service doubles as the reader, so reading and printing share one service
        // object.
        return getService();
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

    static public class AdvantechUtils extends AbstractPrinterUtils {

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            // Discovery runs synchronously on the caller's thread. If there is no USB service, it
            // returns without calling the listener at all.
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            if(usbManager == null) return;
            HashMap<String, UsbDevice> usbDeviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> it = usbDeviceList.values().iterator();
            UsbDevice device;
            while (it.hasNext()) {
                device = it.next();
                try {
                    // getManufacturerName can return null, which throws here and is caught below,
                    // so such devices are skipped. The prefix match is case-sensitive.
                    if (device.getManufacturerName().startsWith(ADVANTECH_MANUFACTURER_NAME)) {
                        listener.onDeviceFound(new LMBAdvantechPrinter(context, device));
                    }
                } catch (NullPointerException e) {
                    // Device without manufacturer name: skipped
                }
            }
        }

        /**
         * Nothing to stop, because searchDevices has finished scanning by the time it returns.
         */
        @Override
        public void stopSearchDevices() {

        }
    }
}
