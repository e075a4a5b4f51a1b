/*
 * Wraps either a TCP ServerSocket or a Bluetooth server socket behind one accept/close API, so the
 * listener threads get an RCSocket whatever the transport.
 */
package fr.zalritia.core.clientServeur.sockets;

import android.bluetooth.BluetoothServerSocket;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;

public class RCServerSocket implements Closeable {
    private ServerSocket wifiServerSocket;
    private BluetoothServerSocket btServerSocket;

    public RCServerSocket(ServerSocket wifiServerSocket) {
        this.wifiServerSocket = wifiServerSocket;
    }

    public RCServerSocket(BluetoothServerSocket btServerSocket) {
        this.btServerSocket = btServerSocket;
    }

    /**
     * Blocks on the wrapped socket and wraps the accepted connection; it returns null only when
     * the constructor was given null.
     */
    public RCSocket accept() throws IOException {
        if(wifiServerSocket != null) {
            return new RCSocket(wifiServerSocket.accept());
        } else if(btServerSocket != null) {
            return new RCSocket(btServerSocket.accept());
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        if(wifiServerSocket != null) {
            wifiServerSocket.close();
        }
        if(btServerSocket != null) {
            btServerSocket.close();
        }
    }
}
