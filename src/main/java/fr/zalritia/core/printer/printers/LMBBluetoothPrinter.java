/*
 * Bluetooth variant of the ESC/POS printer. Each constructor looks up the paired device for the
 * stored address, and a shared lookup on the Bluetooth service class supplies the service. Lines
 * lose their accents before encoding whenever the display parameters say symbols cannot be shown.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;

import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBBluetoothPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.util.List;

public class LMBBluetoothPrinter extends LMBBasicPrinter {
    private static final String PRINTER_TYPE_BLUETOOTH = "Bluetooth";

    private BluetoothDevice mDevice;

    public LMBBluetoothPrinter(BluetoothDevice device) {
        this(device.getName(), device.getAddress());
    }

    public LMBBluetoothPrinter(String label, String address) {
        // The base constructor receives the label in its address position; the next line then
        // replaces address with the Bluetooth address.
        super(CONNEXION_TYPE.BT, label);
        this.address = address;
        // The paired device is resolved once here, so pairing changes made afterwards are not
        // reflected in mDevice.
        mDevice = BluetoothUtils.getPairedDeviceByAddress(address);
    }

    public LMBBluetoothPrinter(PrinterModel printerModel) {
        super(printerModel);
        // The lookup uses address as it stands once the base constructor has run from the model.
        mDevice = BluetoothUtils.getPairedDeviceByAddress(address);
    }

    @Override
    public LMBPrinterService executeGetService() {
        return LMBBluetoothPrinterService.getService(this);
    }

    public BluetoothDevice getBTDevice() {
        return mDevice;
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_BLUETOOTH;
    }

    @Override
    public void printLine(String line, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        if(!displayParams.isSymbolDisplayable()){
            // Accents are removed before the base class encodes the line in IBM437.
            line = StringsUtils.removeAccents(line);
        }
        super.printLine(line, align, styles);
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return this;
    }
}
