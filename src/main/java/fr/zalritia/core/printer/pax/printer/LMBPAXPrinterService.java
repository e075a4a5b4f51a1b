/*
 * Adapts the generic printer-service and PrinterReader calls to an LMBPAXPrinter. Lines are
 * stripped of accents and sent to printText. Barcodes are drawn as CODE_128 bitmaps and printed
 * through printImage. A cut first feeds the printer's bottom space as blank lines. Connecting and
 * disconnecting only set a flag and fire the callback, and the cash drawer is opened on the shared
 * printer pool through the PAX DAL.
 */
package fr.zalritia.core.printer.pax.printer;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.pax.neptunelite.api.NeptuneLiteUser;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.util.List;

public class LMBPAXPrinterService implements LMBPrinterService<LMBPAXPrinter>, PrinterReader {
    private LMBPAXPrinter printer;
    private boolean connected = false;
    private boolean connecting = false;

    public LMBPAXPrinterService(LMBPAXPrinter printer) {
        this.printer = printer;
    }

    @Override
    public int getLineLenght() {
        return printer.getLineLenght();
    }

    @Override
    public int getReaderTitleTextSize() {
        return printer.getTitleTextSize();
    }

    @Override
    public int getReaderTitleWidth() {
        return printer.getTitleWidth();
    }

    @Override
    public void addBarcode(String code) {
        // The bitmap size comes from the printer's barcode height and width. It then goes through
        // printImage, which centres it and scales it to the device width.
        Bitmap iBar = BarcodeUtils.createBarCode(code, BarcodeFormat.CODE_128, printer.getBarcodeHeight(), printer.getBarcodeWidth());
        printBitmap(iBar);
    }

    @Override
    public void printBitmap(Bitmap bitmapToDisplay) {
        printer.printImage(bitmapToDisplay);
    }

    @Override
    public void addCut() {
        // This uses the printer's getBottomSpace, not this service's, which returns 0. With a
        // bottom space of 3, three empty lines are printed before the cut.
        jump(printer.getBottomSpace());
        printer.cutPaper();
    }

    @Override
    public void printLine(String text, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> textStyles) {
        // Accents are removed before printing, so "é" prints as "e".
        String parsedString = StringsUtils.removeAccents(text);
        printer.printText(parsedString, align);
    }

    @Override
    public void jump(int lineToDisplay) {
        for (int i = 0; i < lineToDisplay; i++) {
            // Each empty line goes through printText with a null alignment, which prints a bare
            // newline.
            printLine("", null, null);
        }
    }

    @Override
    public void connectService(LMBPAXPrinter printer, LMBConnectionCallback connectionCallback) {
        // No device call is made; the flag alone is what isServiceConnected reports.
        connected = true;
        if (connectionCallback != null) {
            connectionCallback.onConnected();
        }
    }

    @Override
    public void disconnectService(LMBPAXPrinter printer, LMBDisconnectionCallback disconectionCallback) {
        connected = false;
        if (disconectionCallback != null) {
            disconectionCallback.onDisconnected();
        }
    }

    @Override
    public boolean isServiceConnected() {
        return connected;
    }

    @Override
    public boolean isServiceConnecting() {
        return connecting;
    }

    @Override
    public boolean beforePrint(LMBPAXPrinter printer, LMBPrintingCallback printingCallback) {
        Log_Dev.printers.i(getClass(), "beforePrint");
        // The given printer replaces the one bound at construction for later reader calls.
        // Printing is never refused.
        this.printer = printer;
        return true;
    }

    @Override
    public void openDrawer(LMBPAXPrinter printer, LMBPrintingCallback printingCallback) {
        OpenDrawerAsync drawerAsync = new OpenDrawerAsync(printer, printingCallback);
        // Runs on LMBPrinterUtils.PRINTER_POOL rather than the default AsyncTask executor, so the
        // drawer is opened on the printer pool's threads.
        drawerAsync.executeOnExecutor(LMBPrinterUtils.PRINTER_POOL);
    }

    @Override
    public int getBottomSpace() {
        return 0;
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {

    }

    public static class OpenDrawerAsync extends AsyncTask<Void, Void, Void> {

        private LMBPrintingCallback callback;
        private LMBPAXPrinter printer;

        public OpenDrawerAsync(LMBPAXPrinter printer, LMBPrintingCallback callback) {
            this.callback = callback;
            this.printer = printer;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The callback must be non-null. Because onDone is called inside this try, an
                // exception thrown by onDone also triggers onFailed.
                openDrawer();
            } catch (Exception e) {
                callback.onFailed(e.getMessage());
            }
            return null;
        }

        private void openDrawer() throws Exception {
            // The drawer is reached through the PAX DAL directly, not through the LMBPAXPrinter
            // passed in.
            NeptuneLiteUser.getInstance()
                    .getDal(CommonsCore.getContext())
                    .getCashDrawer().open();
            callback.onDone();
        }
    }
}
