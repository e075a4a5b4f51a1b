// Stand-in for com.starmicronics.starioextension.StarIoExtManager of Star Micronics' StarIO Extension SDK (closed, not served by any registry).
// It holds the port open between connect and disconnect, through the StarIO port stand-in, and answers the
// callback at once.
package com.starmicronics.starioextension;

import android.content.Context;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

/**
 * Type and listener are only stored, so the listener never gets a barcode or printer event, unlike
 * StarIoExtManager, which delivers them while connected.
 */
public class StarIoExtManager {
    public enum Type {
        Standard,
        WithBarcodeReader
    }

    private final Type type;
    private final String portName;
    private final String portSettings;
    private final int timeout;
    private final Context context;
    private StarIOPort port;
    private StarIoExtManagerListener listener;

    public StarIoExtManager(Type type, String portName, String portSettings, int timeout, Context context) {
        this.type = type;
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeout = timeout;
        this.context = context;
    }

    public void setListener(StarIoExtManagerListener listener) {
        this.listener = listener;
    }

    public void connect(IConnectionCallback callback) {
        IConnectionCallback.ConnectResult result;
        synchronized (this) {
            if (port != null) {
                result = IConnectionCallback.ConnectResult.AlreadyConnected;
            } else {
                try {
                    port = StarIOPort.getPort(portName, portSettings, timeout, context);
                    result = IConnectionCallback.ConnectResult.Success;
                } catch (StarIOPortException e) {
                    result = IConnectionCallback.ConnectResult.Failure;
                }
            }
        }
        if (callback != null) {
            callback.onConnected(result);
        }
    }

    public void disconnect(IConnectionCallback callback) {
        synchronized (this) {
            if (port != null) {
                try {
                    StarIOPort.releasePort(port);
                } catch (StarIOPortException ignored) {
                }
                port = null;
            }
        }
        if (callback != null) {
            callback.onDisconnected();
        }
    }
}
