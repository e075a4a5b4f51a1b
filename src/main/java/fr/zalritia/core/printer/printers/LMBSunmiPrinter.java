/*
 * Abstract base for Sunmi built-in printers. The enum ties each Sunmi model to the connection type
 * passed to the parent constructor. Both constructors set afficheur to true. A static helper finds
 * the built-in printer's Bluetooth device by a fixed address. SunmiPrinterUtils reports the
 * printer the current Sunmi device model provides instead of scanning for one.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.List;

public abstract class LMBSunmiPrinter extends LMBAbstractPrinter {
    /**
     * Used both to create the device directly and to match it among paired devices in
     * getSunmiBluetoothDevice.
     */
    protected static final String Innerprinter_Address = "00:11:22:33:44:55";

    public enum SUNMI_MODELS {
        V1(CONNEXION_TYPE.USB),
        T(CONNEXION_TYPE.BT),
        T2(CONNEXION_TYPE.BT),
        T2Mini(CONNEXION_TYPE.BT);

        CONNEXION_TYPE type;
        SUNMI_MODELS(CONNEXION_TYPE type) {
            this.type = type;
        }
    }

    public LMBSunmiPrinter(SUNMI_MODELS type, String name) {
        super(type.type, DEVICE_MARQUE.SUNMI, name);
        // Copies whatever device name the parent set from the name argument. The Bluetooth
        // subclasses pass the device address as the name, so both fields hold that address.
        address = getDeviceName();
        afficheur = true;
    }

    public LMBSunmiPrinter(SUNMI_MODELS modelType, PrinterModel savedModel) {
        // setConnexionType's result is passed straight to the parent, so the enum's connection
        // type replaces any type stored in the saved model.
        super(DEVICE_MARQUE.SUNMI, savedModel.setConnexionType(modelType.type));
        afficheur = true;
    }


    @Override
    public String getDisplayableTypeName() {
        return "Sunmi";
    }

    /**
     * First tries to create the device from the fixed address. If that returns null or throws, it
     * falls back to scanning paired devices for the same address, and returns null when neither
     * finds it.
     */
    public static BluetoothDevice getSunmiBluetoothDevice(){
        try {
            BluetoothDevice device_directe = BluetoothUtils.createWithMacAddress(Innerprinter_Address);
            if (device_directe != null) {
                Log_Dev.printers.i(LMBSunmiPrinter.class, "getSunmiBluetoothDevice", "Create device: OK");
                return device_directe;
            }else{
                Log_Dev.printers.i(LMBSunmiPrinter.class, "getSunmiBluetoothDevice", "Create device: FAILURE");
            }
        }catch (Exception e){
            CrashlyticsUtils.recordException(e);
            e.printStackTrace();
        }

        List<BluetoothDevice> devices = BluetoothUtils.getPairedDevices();
        Log_Dev.printers.i(LMBSunmiPrinter.class, "getSunmiBluetoothDevice", devices.size() + " devices :");
        for (BluetoothDevice device : devices) {
            Log_Dev.printers.i(LMBSunmiPrinter.class, "getSunmiBluetoothDevice", "- " + device.getAddress());
            if(device.getAddress().equals(Innerprinter_Address)){
                return device;
            }
        }

        return null;
    }

    public static class SunmiPrinterUtils extends AbstractPrinterUtils {

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearchListener) {
            // On a non-Sunmi device this returns without reporting a printer. Neither path here
            // calls onFinish.
            if(!(DeviceModel.get() instanceof DeviceModel.Sunmi)){
                Log_Dev.printers.i(getClass(), "is not Sunmi");
                return;
            }

            LMBAbstractPrinter printer = ((DeviceModel.Sunmi) DeviceModel.get()).getPrinter();
            // Reports at most one printer, and only when the device model supplies one.
            if(printer != null){
                deviceSearchListener.onDeviceFound(printer);
            }
        }

        @Override
        public void stopSearchDevices() {

        }
    }

}
