/*
 * Tracks low-level (ACL) Bluetooth link events and keeps the DongleDevice in step with the
 * reader's link. makeFilters supplies the three ACL actions to register with. onReceive compares
 * the event's device address with the configured dongle address. A disconnect or disconnect
 * request for that address closes the device if it is connected. A connect for that address, or
 * from any paired SPM20 dongle, marks the device available. Without an injected Config only the
 * action is logged.
 */
package com.zenrovia.mpos.sdk.device.spire.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.device.DongleDevice;
import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.util.BluetoothUtil;
import com.zenrovia.mpos.sdk.util.logs.Log;

public class CardReaderStateListener extends BroadcastReceiver {

    static final String TAG = "CardReaderStateListener";

    /**
     * The filter matches these events for every remote device, so onReceive does its own address
     * filtering.
     */
    public static IntentFilter makeFilters() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final BluetoothDevice deviceBtm = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // A null Config skips all handling below.
        final Config config = Injector.getOrNull(Config.class);

        String action = intent.getAction();

        Log.v(TAG, "[Bluetooth_Action]" + action + " ==> " + deviceBtm.getName());

        if (config != null) {
            final String dongleAddres = config.getDongleAddress();
            Log.v(TAG, "[Dongle Address] ==> " + dongleAddres);

            final DongleDevice device = Injector.get(DongleDevice.class);

            // A disconnect and a disconnect request are handled alike, and only when the event's
            // address equals the configured one. A null configured address always falls through to
            // the connect checks.
            if ((action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) && dongleAddres != null
                    && dongleAddres.equals(deviceBtm.getAddress())) {
                Log.v(TAG, "[Close] device : " + deviceBtm.getName());

                // close is only called while the device reports a connection. A close failure is
                // logged and not rethrown, because onReceive has no caller to report it to.
                try {
                    if (device.isConnected()) {
                        device.close();
                    }
                } catch (DongleDeviceException e) {
                    Log.e(TAG, "dongle close resources due to device disconnection error ...", e);
                }
            } else {
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) && dongleAddres != null
                        && dongleAddres.equals(deviceBtm.getAddress())) {
                    // The elapsed time since the previous ACL_CONNECTED is logged right after
                    // availability is set.
                    device.setAvailability(true);

                    Log.v(TAG, "[Connect] device : " + deviceBtm.getName());
                    Log.v(TAG, "time since last ACL_CONNECTED: " + device.getTimeSinceLastAclConnected() + "ms");
                } else {
                    // Reached when the address does not match or none is configured. Any
                    // connecting device that BluetoothUtil reports as a paired SPM20 dongle also
                    // makes the device available.
                    if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) && BluetoothUtil.isSpm20DonglePaired(deviceBtm.getAddress())) {
                        device.setAvailability(true);

                        Log.v(TAG, "[Connect] new device : " + deviceBtm.getName());
                        Log.v(TAG, "time since last ACL_CONNECTED: " + device.getTimeSinceLastAclConnected() + "ms");
                    }
                }
            }
        }
    }
}
