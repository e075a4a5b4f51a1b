/*
 * Receives Bluetooth bond-state change broadcasts for the card reader dongle. makeFilters builds
 * the filter to register it with. onReceive logs the action and device name, then, if a Config is
 * injected, logs the configured dongle address and branches on the new bond state.
 */
package com.zenrovia.mpos.sdk.device.spire.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.device.DongleDevice;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.util.logs.Log;

@SuppressWarnings({"PMD.GodClass"})
public class BluetoothPairingListener extends BroadcastReceiver {

    private static final String TAG = "BluetoothPairingListener";

    // When the receiver is registered with this filter, onReceive is delivered only
    // ACTION_BOND_STATE_CHANGED intents.
    public static IntentFilter makeFilters() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final BluetoothDevice deviceBtm = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // getOrNull returns null when no Config is set up; in that case only the action line is
        // logged.
        final Config config = Injector.getOrNull(Config.class);

        Log.v(TAG, "[Bluetooth_Action]" + intent.getAction() + " ==> " + deviceBtm.getName());

        if (config != null) {
            final String dongleAddres = config.getDongleAddress();
            Log.v(TAG, "[Dongle Address] ==> " + dongleAddres);

            final DongleDevice device = Injector.get(DongleDevice.class);

            // EXTRA_BOND_STATE carries the new bond state and is read from the extras bundle;
            // every branch, default included, ends at break.
            switch (intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE)) {
                case BluetoothDevice.BOND_BONDED:
                    break;
                case BluetoothDevice.BOND_BONDING:
                    break;
                case BluetoothDevice.BOND_NONE:
                    break;

                default:
                    break;
            }

        }
    }
}
