package fr.zalritia.core.printer.printerServices;

import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

/**
 * The service given for a printer whose brand service could not be built (SDK error or missing
 * native library): it never connects and every print fails, so callers get an answer instead of
 * a null service.
 */
public class DummyPrinterService implements LMBPrinterService<LMBAbstractPrinter> {

    private static final String NO_SERVICE = "Printer service unavailable";

    @Override
    public void connectService(LMBAbstractPrinter printer, LMBConnectionCallback callback) {
        if (callback != null) callback.onDisconnected(new IllegalStateException(NO_SERVICE));
    }

    @Override
    public void disconnectService(LMBAbstractPrinter printer, LMBDisconnectionCallback callback) {
        if (callback != null) callback.onDisconnected();
    }

    @Override
    public boolean isServiceConnected() {
        return false;
    }

    @Override
    public boolean isServiceConnecting() {
        return false;
    }

    @Override
    public boolean beforePrint(LMBAbstractPrinter printer, LMBPrintingCallback callback) {
        if (callback != null) callback.onFailed(NO_SERVICE);
        return false;
    }

    @Override
    public void sendPrint(LMBAbstractPrinter printer, LMBPrintingCallback callback) {
        if (callback != null) callback.onFailed(NO_SERVICE);
    }
}
