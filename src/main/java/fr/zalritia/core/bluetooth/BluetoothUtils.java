package fr.zalritia.core.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;

import java.util.List;

import fr.zalritia.tpe.utils.Utils;

/**
 * Bluetooth helpers of the core. The paired-device look-ups are those of the terminals
 * ({@link Utils.BluetoothUtils}).
 */
public class BluetoothUtils {

    public static boolean isEnabled() {
        return Utils.BluetoothUtils.isEnabled();
    }

    public static List<BluetoothDevice> getPairedDevices() {
        return Utils.BluetoothUtils.getPairedDevices();
    }

    public static BluetoothDevice getPairedDeviceByAddress(String macAddress) {
        return Utils.BluetoothUtils.getPairedDeviceByAddress(macAddress);
    }

    public static BluetoothDevice getPairedDeviceByName(String name) {
        return Utils.BluetoothUtils.getPairedDeviceByName(name);
    }

    /**
     * The device of the given address, paired or not (null without Bluetooth or with an invalid
     * address).
     */
    public static BluetoothDevice createWithMacAddress(String macAddress) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) return null;
        return adapter.getRemoteDevice(macAddress);
    }

    /**
     * Opens the Bluetooth settings of the system, to pair a device.
     */
    public static void goToBluetoothParams(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }
}
