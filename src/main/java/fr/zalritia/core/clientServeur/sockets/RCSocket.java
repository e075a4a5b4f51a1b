/*
 * Wraps a connected TCP or Bluetooth socket so the reader and sender threads can get streams,
 * close the link and check it without knowing the transport. Each constructor fills one field, and
 * the methods test the TCP field first.
 */
package fr.zalritia.core.clientServeur.sockets;

import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class RCSocket implements Closeable {
    private Socket wifiSocket;
    private BluetoothSocket btSocket;

    public RCSocket(Socket wifiSocket) {
        this.wifiSocket = wifiSocket;
    }

    public RCSocket(BluetoothSocket btSocket) {
        this.btSocket = btSocket;
    }

    public InputStream getInputStream() throws IOException {
        if(wifiSocket != null) {
            return wifiSocket.getInputStream();
        } else if(btSocket != null) {
            return btSocket.getInputStream();
        }
        return null;
    }

    public OutputStream getOutputStream() throws IOException {
        if(wifiSocket != null) {
            return wifiSocket.getOutputStream();
        } else if(btSocket != null) {
            return btSocket.getOutputStream();
        }
        return null;
    }

    /**
     * Only TCP sockets have an address here; a Bluetooth socket gives null.
     */
    public String getIP(){
        if(wifiSocket != null){
            return wifiSocket.getInetAddress().getHostAddress();
        }
        return null;
    }

    @Override
    public void close() {
        try {
            getOutputStream().close();
        } catch (Exception ignored) {}
        try {
            getInputStream().close();
        } catch (IOException ignored) {}
        try {
            wifiSocket.close();
        } catch (Exception ignored) {}
        try {
            btSocket.close();
        } catch (Exception ignored) {}
    }

    public boolean isClosed() {
        return !isConnected();
    }

    /**
     * Connected means both streams can be obtained and the socket reports itself open: for TCP,
     * not closed; for Bluetooth, isConnected.
     */
    public boolean isConnected() {
        try {
            if (getOutputStream() == null) {
                return false;
            }
        } catch (IOException ioe) {
            return false;
        }
        try {
            if (getInputStream() == null) {
                return false;
            }
        } catch (IOException ioe) {
            return false;
        }
        if (wifiSocket != null) {
            return !wifiSocket.isClosed();
        } else if(btSocket != null) {
            return btSocket.isConnected();
        }
        return false;
    }
}
