/*
 * Drives a Bixolon printer through its printer object, sending each line, image, barcode and feed
 * as it comes instead of buffering a job. beforePrint opens the printer and clears printFailed;
 * every later call passes its result to check, which can only set printFailed, and sendPrint turns
 * that flag into onDone or onFailed. The alignment given to setAlignement is kept in a field and
 * used by lines that have none of their own and by bitmaps.
 */
package fr.zalritia.core.printer.printerServices;

import android.graphics.Bitmap;

import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printers.bixolon.BixolonPrinter;
import fr.zalritia.core.printer.printers.bixolon.LMBBixolonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.util.List;

/**
 * Print service of the Bixolon printers. One service is shared by the instances of one printer
 * (see LMBBixolonPrinter.executeGetService); it always drives the latest instance given to
 * setPrinter. Lines are sent to the printer as they are read, and a failed write fails the job.
 */
public class LMBBixolonPrinterService extends LMBPrinterServiceAF<LMBBixolonPrinter> implements PrinterReader {

    /**
     * Printer used by the reader calls; setPrinter and beforePrint replace it, while tryConnect,
     * openDrawer and disconnectService use the printer passed to them.
     */
    private LMBBixolonPrinter printer;
    private JsonWrapperReader.TextAlign alignement = JsonWrapperReader.TextAlign.LEFT;
    /**
     * Failure flag of the current job: once a send fails it stays set until the next beforePrint,
     * so later successes do not hide it.
     */
    private boolean printFailed = false;

    public LMBBixolonPrinterService(LMBBixolonPrinter printer) {
        this.printer = printer;
    }

    public void setPrinter(LMBBixolonPrinter printer) {
        this.printer = printer;
    }

    public BixolonPrinter getPosPrinter() {
        return printer;
    }

    @Override
    protected void tryConnect(final LMBBixolonPrinter printer) {
        LMBPrinterUtils.PRINTER_POOL.execute(() -> {
            // open runs on the printer pool; the result goes to the base class's onConnected or
            // onConnectionFailed.
            if (printer.open()) {
                onConnected();
            } else {
                onConnectionFailed();
            }
        });
    }

    @Override
    public void disconnectService(LMBBixolonPrinter printer, LMBDisconnectionCallback callback) {
        printer.close();
        onDisconnected();
        if (callback != null) {
            callback.onDisconnected();
        }
    }

    @Override
    public boolean beforePrint(LMBBixolonPrinter printer, LMBPrintingCallback callback) {
        this.printer = printer;
        printFailed = false;
        if (!printer.open()) {
            // The failure text joins the printer's type name and address with " : ".
            callback.onFailed(printer.getDisplayableTypeName() + " : " + printer.getAddress());
            return false;
        }
        return true;
    }

    @Override
    public void sendPrint(LMBBixolonPrinter printer, LMBPrintingCallback callback) {
        // Nothing is left to send here; the result only reflects whether any call since
        // beforePrint failed.
        if (printFailed) {
            callback.onFailed(printer.getDisplayableTypeName() + " : " + printer.getAddress());
        } else {
            callback.onDone();
        }
    }

    @Override
    public void openDrawer(final LMBBixolonPrinter printer, final LMBPrintingCallback callback) {
        LMBPrinterUtils.PRINTER_POOL.execute(() -> {
            // kickOutDrawer is only tried when open succeeds.
            if (printer.open() && printer.kickOutDrawer()) {
                callback.onDone();
            } else {
                callback.onFailed(printer.getDisplayableTypeName() + " : " + printer.getAddress());
            }
        });
    }

    private void check(boolean sent) {
        if (!sent) {
            printFailed = true;
        }
    }

    /**
     * Null and LEFT both map to left alignment.
     */
    private int toBixolonAlign(JsonWrapperReader.TextAlign align) {
        if (align == JsonWrapperReader.TextAlign.CENTER) {
            return BixolonPrinter.ALIGNMENT_CENTER;
        } else if (align == JsonWrapperReader.TextAlign.RIGHT) {
            return BixolonPrinter.ALIGNMENT_RIGHT;
        }
        return BixolonPrinter.ALIGNMENT_LEFT;
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {
        // A null alignment keeps the stored one.
        if (align != null) {
            alignement = align;
        }
    }

    @Override
    public void printLine(String data, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        int attribute = BixolonPrinter.ATTRIBUTE_FONT_A;
        int size = 1;
        // Styles are ignored when the printer cannot display them; bold and underline add to the
        // font attribute, but sizes do not combine and the last size style wins, e.g. TAILLE4 then
        // TAILLE2 prints at size 2.
        if (styles != null && printer.isStyleDisplayable()) {
            for (JsonWrapper.TextStyle style : styles) {
                switch (style) {
                    case BOLD:
                        attribute |= BixolonPrinter.ATTRIBUTE_BOLD;
                        break;
                    case UNDERLINE:
                        attribute |= BixolonPrinter.ATTRIBUTE_UNDERLINE;
                        break;
                    case TAILLE2:
                    case LARGE:
                        size = 2;
                        break;
                    case TAILLE3:
                        size = 3;
                        break;
                    case TAILLE4:
                        size = 4;
                        break;
                    default:
                        break;
                }
            }
        }
        if (!printer.isSymbolDisplayable()) {
            data = StringsUtils.removeAccents(data);
        }
        // The line's own alignment takes precedence over the stored one, and the appended newline
        // ends the line on the printer.
        check(printer.printText(data + "\n", toBixolonAlign(align != null ? align : alignement), attribute, size));
    }

    @Override
    public void addCut() {
        // Feeds the printer's bottom space in lines before cutting; a failed feed or cut marks the
        // job as failed.
        jump(getBottomSpace());
        check(printer.cutPaper());
    }

    @Override
    public void printBitmap(Bitmap bmp) {
        if (bmp != null) {
            check(printer.printBitmap(bmp, toBixolonAlign(alignement)));
        }
    }

    @Override
    public void addBarcode(String data) {
        // Barcodes are always centred, whatever the stored alignment.
        check(printer.printBarcode(data, printer.getBarcodeWidth(), printer.getBarcodeHeight(), BixolonPrinter.ALIGNMENT_CENTER));
    }

    @Override
    public void jump(int delta) {
        check(printer.lineFeed(delta));
    }

    @Override
    public int getBottomSpace() {
        return printer.getBottomSpace();
    }

    @Override
    public int getLineLenght() {
        return printer.getLineLenght();
    }

    @Override
    public int getReaderTitleWidth() {
        return printer.getTitleWidth();
    }

    @Override
    public int getReaderTitleTextSize() {
        return printer.getTitleTextSize();
    }
}
