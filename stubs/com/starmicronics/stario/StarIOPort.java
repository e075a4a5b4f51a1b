// Stand-in for com.starmicronics.stario.StarIOPort of Star Micronics' StarIO SDK (closed, not served by any registry).
// No printer is reached: a port opens for any port name, keeps every byte written to it (getWritten, per port
// name) and reports a printer online, closed and with paper. A search finds no printer.
package com.starmicronics.stario;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StarIOPort {
    private static final Map<String, ByteArrayOutputStream> written = new HashMap<>();

    private final String portName;
    private final String portSettings;
    private boolean released;
    private int endCheckedBlockTimeoutMillis = 10000;

    private StarIOPort(String portName, String portSettings) {
        this.portName = portName;
        this.portSettings = portSettings;
    }

    public static synchronized StarIOPort getPort(String portName, String portSettings, int timeout, Context context) throws StarIOPortException {
        if (portName == null || portName.isEmpty()) {
            throw new StarIOPortException("Failed to open port");
        }
        return new StarIOPort(portName, portSettings);
    }

    public static synchronized void releasePort(StarIOPort port) throws StarIOPortException {
        if (port != null) {
            port.released = true;
        }
    }

    public static ArrayList<PortInfo> searchPrinter(String target, Context context) throws StarIOPortException {
        if (target == null) {
            throw new StarIOPortException("Invalid argument");
        }
        return new ArrayList<>();
    }

    /** Every byte written so far to the port of that name. */
    public static synchronized byte[] getWritten(String portName) {
        ByteArrayOutputStream out = written.get(portName);
        return out == null ? new byte[0] : out.toByteArray();
    }

    public String getPortName() {
        return portName;
    }

    public String getPortSettings() {
        return portSettings;
    }

    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        checkOpen();
        synchronized (StarIOPort.class) {
            ByteArrayOutputStream out = written.get(portName);
            if (out == null) {
                out = new ByteArrayOutputStream();
                written.put(portName, out);
            }
            out.write(data, offset, size);
        }
    }

    public StarPrinterStatus beginCheckedBlock() throws StarIOPortException {
        checkOpen();
        return new StarPrinterStatus();
    }

    public StarPrinterStatus endCheckedBlock() throws StarIOPortException {
        checkOpen();
        return new StarPrinterStatus();
    }

    public void setEndCheckedBlockTimeoutMillis(int millis) {
        endCheckedBlockTimeoutMillis = millis;
    }

    private void checkOpen() throws StarIOPortException {
        if (released) {
            throw new StarIOPortException("Port is released");
        }
    }
}
