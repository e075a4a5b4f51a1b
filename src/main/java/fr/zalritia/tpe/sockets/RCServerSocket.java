/*
 * Wraps either a Wi-Fi ServerSocket or a Bluetooth server socket so that callers can accept
 * connections and close the listener without knowing the transport. Each accepted connection comes
 * back as an RCSocket built around the matching RCSocket wrapper.
 */
package fr.zalritia.tpe.sockets;

import android.bluetooth.BluetoothServerSocket;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;

public class RCServerSocket implements Closeable {

	private BluetoothServerSocket btServerSocket;
	private ServerSocket wifiServerSocket;

	public RCServerSocket(ServerSocket wifiServerSocket) {
		this.wifiServerSocket = wifiServerSocket;
	}

	public RCServerSocket(BluetoothServerSocket btServerSocket) {
		this.btServerSocket = btServerSocket;
	}

	/**
	 * Blocks on whichever socket was given, checking Wi-Fi first. It returns null only when the
	 * constructor received null.
	 */
	public RCSocket accept() throws IOException {
		if (wifiServerSocket != null) {
			return new RCSocket(new RCSocket.IpSocket(wifiServerSocket.accept()));
		} else if (btServerSocket != null) {
			return new RCSocket(new RCSocket.BtSocket(btServerSocket.accept()));
		}
		return null;
	}

	@Override
	public void close() throws IOException {
		if (wifiServerSocket != null) {
			wifiServerSocket.close();
		}

		if (btServerSocket != null) {
			btServerSocket.close();
		}
	}
}
