/*
 * Turns the state messages of a BluetoothService into listener calls. Each message carries the
 * state in arg1 and the device name in obj. The listener runs on this handler's looper thread, not
 * on the connect or write threads that posted the messages.
 */
package fr.zalritia.core.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the messages of a {@link BluetoothService} on its looper and turns the state changes
 * into calls of its {@link OnBluetoothConnectedListener}.
 */
public class BluetoothServiceHandler extends Handler {

    private OnBluetoothConnectedListener listener;

    public BluetoothServiceHandler(Looper looper) {
        super(looper);
    }

    public void setOnBluetoothConnectedListener(OnBluetoothConnectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before a listener is set are dropped, not kept for later.
        if (listener == null || msg.what != BluetoothService.MESSAGE_STATE_CHANGE) return;
        // obj can hold null, because a BluetoothDevice may report no name.
        String name = msg.obj instanceof String ? (String) msg.obj : null;
        switch (msg.arg1) {
            case BluetoothService.STATE_CONNECTING:
                listener.onConnecting(name);
                break;
            case BluetoothService.STATE_CONNECTED:
                listener.onConnected(name);
                break;
            case BluetoothService.STATE_FAILED:
                listener.onConnectionFailed(name);
                break;
            case BluetoothService.STATE_NONE:
                listener.onDisconnected(name);
                break;
            default:
                break;
        }
    }
}
