package fr.zalritia.core.printer.printerServices.mirivo;

import com.mirivo.printer.Printer;
import com.mirivo.printer.ProtocolAdapter;

import fr.zalritia.core.printer.printerServices.mirivo.connectivity.AbstractConnector;

import java.io.IOException;

/**
 * Holds the one Mirivo printer in use. init wraps the connector's streams: when the device speaks
 * the packet protocol, the printer talks on its printer channel, else on the raw streams.
 */
public class PrinterManager {

    public static final PrinterManager instance = new PrinterManager();

    private ProtocolAdapter protocolAdapter;
    private Printer printer;

    private PrinterManager() {
    }

    public synchronized void init(AbstractConnector connector) throws IOException {
        release();
        protocolAdapter = new ProtocolAdapter(connector.getInputStream(), connector.getOutputStream());
        if (protocolAdapter.isProtocolEnabled()) {
            ProtocolAdapter.Channel channel = protocolAdapter.getChannel(ProtocolAdapter.CHANNEL_PRINTER);
            printer = new Printer(channel.getInputStream(), channel.getOutputStream());
        } else {
            printer = new Printer(protocolAdapter.getRawInputStream(), protocolAdapter.getRawOutputStream());
        }
    }

    /**
     * The printer set up by the last init; null before it.
     */
    public synchronized Printer getPrinter() {
        return printer;
    }

    public synchronized void release() {
        if (protocolAdapter != null) {
            protocolAdapter.close();
        }
        protocolAdapter = null;
        printer = null;
    }
}
