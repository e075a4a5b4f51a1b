package fr.zalritia.core.bluetooth;

/**
 * The connection states of a {@link BluetoothService}, each with the name of the remote device.
 */
public interface OnBluetoothConnectedListener {

    void onConnecting(String name);

    void onConnected(String name);

    void onDisconnected(String name);

    void onConnectionFailed(String name);
}
