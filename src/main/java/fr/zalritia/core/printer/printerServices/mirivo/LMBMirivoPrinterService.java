/*
 * Sends receipt content to a printer through the vendor Printer object held by
 * PrinterManager.instance, and reports the job's outcome to the caller. connectService opens the
 * printer's connector and then initialises the manager with it, while the PrinterReader methods
 * turn lines, barcodes, bitmaps, cuts and blank lines into printer commands. The shared flags
 * connected, hasError and alreadyCheckConnection link these calls. A failed line or bitmap marks
 * the service disconnected and in error, and the first such failure in a job reconnects and
 * retries that one call. beforePrint starts a job and sendPrint ends it by turning hasError into
 * onFailed or onDone.
 */
package fr.zalritia.core.printer.printerServices.mirivo;

import android.graphics.Bitmap;

import com.mirivo.printer.Printer;

import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.mirivo.LMBMirivoPrinter;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.tpe.utils.LockableObject;

import java.io.IOException;
import java.util.List;

public class LMBMirivoPrinterService implements LMBPrinterService<LMBMirivoPrinter>, PrinterReader {

    /**
     * Set true only after both the connector connect and the manager init succeed.
     * disconnectService and both error handlers clear it, so the next connectService really
     * reconnects.
     */
    private boolean connected = false;
    private boolean connecting = false;

    /**
     * Supplies line length, logo width, style and symbol flags and bottom space. beforePrint and
     * connectService replace it, so the reader methods use the latest job's printer.
     */
    private LMBMirivoPrinter mirivoPrinter;

    /**
     * Allows one reconnect attempt per job. The error handlers set it before reconnecting and
     * beforePrint clears it, so a retry that fails again only flags the error and cannot loop.
     */
    boolean alreadyCheckConnection = false;



    /**
     * Storing the printer here lets the reader getters work before any connect or print call.
     */
    public LMBMirivoPrinterService(LMBMirivoPrinter singleton) {
        this.mirivoPrinter = singleton;
    }

    @Override
    public boolean beforePrint(final LMBMirivoPrinter mirivoPrinter, LMBPrintingCallback callback) {
        this.mirivoPrinter = mirivoPrinter;
        alreadyCheckConnection = false;
        // A failure to select the code table is only logged, and the method still reports true.
        try {
            PrinterManager.instance.getPrinter().selectCodetable(99);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void connectService(LMBMirivoPrinter mirivoPrinter, LMBConnectionCallback callback) {
        this.mirivoPrinter = mirivoPrinter;
        // When already connected, nothing is reopened and the caller gets onConnected rather than
        // onAlreadyConnected.
        if (!connected) {
            try {
                // If opening the connector fails, nothing is open yet, so the method only reports
                // disconnection and returns without onConnected.
                mirivoPrinter.getAbstractConnector().connect();
            } catch (Exception e) {
                connected = false;
                if(callback != null){
                    callback.onDisconnected();
                }
                Log_Dev.printers.i(LMBMirivoPrinterService.class, "connectService", "Connection error: " +e.getMessage());
                return;
            }
            try {
                // If init fails, the connector opened just above is closed again before the
                // failure is reported.
                PrinterManager.instance.init(mirivoPrinter.getAbstractConnector());
            } catch (Exception e) {
                connected = false;
                if(callback != null){
                    callback.onDisconnected();
                }
                try {
                    mirivoPrinter.getAbstractConnector().close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
                Log_Dev.printers.i(LMBMirivoPrinterService.class, "connectService", "Pinpad error: " +e.getMessage());
                return;
            }
            connected = true;
        }
        if(callback != null){
            callback.onConnected();
        }
    }

    @Override
    public void disconnectService(LMBMirivoPrinter printer, LMBDisconnectionCallback callback) {
        // Cleared before closing, so even when close throws, the next connectService performs a
        // full reconnect.
        connected = false;
        try {
            printer.getAbstractConnector().close();
            if(callback != null){
                // A successful close is reported through onDisconnected with a new, empty
                // Exception, while a failed close goes to onDiconnectionFailed.
                callback.onDisconnected(new Exception());
            }
        } catch (IOException e) {
            if(callback != null){
                callback.onDiconnectionFailed();
            }
            e.printStackTrace();
        }
    }

    /**
     * Maps the connection type to a code: BT gives 1, USB gives 2 and any other type gives 0.
     */
    private int getDeviceType(){
        if(mirivoPrinter.getTypeConnexion() == LMBAbstractPrinter.CONNEXION_TYPE.BT){
            return 1;
        }else if(mirivoPrinter.getTypeConnexion() == LMBAbstractPrinter.CONNEXION_TYPE.USB){
            return 2;
        }
        return 0;
    }

    /**
     * Set by failures in addBarcode, printBitmap and printLine, and cleared only when an error
     * handler's reconnect succeeds. sendPrint reads it to choose the outcome.
     */
    boolean hasError = false;

    @Override
    public boolean isServiceConnected() {
        return connected;
    }

    @Override
    public boolean isServiceConnecting() {
        return connecting;
    }


    /**
     * PrinterReader
     */

    @Override
    public int getLineLenght() {
        return mirivoPrinter.getLineLenght();
    }

    @Override
    public int getReaderTitleTextSize() {
        return mirivoPrinter.getTitleTextSize();
    }

    @Override
    public int getReaderTitleWidth() {
        return mirivoPrinter.getTitleWidth();
    }

    /**
     * Does nothing, because printLine receives its alignment with each line instead.
     */
    @Override
    public void setAlignement(JsonWrapperReader.TextAlign current_align) {

    }

    @Override
    public void addBarcode(String code) {
        try {
            Printer printer = PrinterManager.instance.getPrinter();
            // Each command sequence resets the printer first so earlier styles do not carry over,
            // and flushes at the end so the bytes go out at once.
            printer.reset();
            printer.setBarcode(1, false, 2, 2, 100);
            printer.printBarcode(75, code);
            printer.feedPaper(38);
            printer.flush();
        } catch (IOException e) {
            // Unlike printLine and printBitmap, a barcode failure only flags the error and starts
            // no reconnect.
            hasError = true;
            e.printStackTrace();
        }
    }

    @Override
    public void sendPrint(LMBMirivoPrinter printer, LMBPrintingCallback callback) {
        // Prints nothing itself, since earlier calls already sent the commands. callback is used
        // without a null check here.
        if(hasError){
            callback.onFailed("Echec d'impression");
        }else {
            callback.onDone();
        }
    }

    @Override
    public void printBitmap(Bitmap rawBitmap) {
        // Starts as the raw bitmap so the error handler still has an image if the failure happens
        // before scaling.
        Bitmap imgBitmap = rawBitmap;
        try {
            Printer printer = PrinterManager.instance.getPrinter();
            int maxLogoWidth = mirivoPrinter.getMaxLogoWidth();
            // Only wider images are reduced: a 600-pixel image with a maximum of 384 goes to
            // reduceBitmap(raw, 384), while narrower ones print unchanged.
            if (rawBitmap.getWidth() > maxLogoWidth) {
                imgBitmap = BitmapUtils.reduceBitmap(rawBitmap, maxLogoWidth);
            }

            int width = imgBitmap.getWidth(), height = imgBitmap.getHeight();
            // Holds one int per pixel, row after row with a stride of width, so a 384 by 100 image
            // gives 38400 entries.
            int[] pix = new int[width * height];
            imgBitmap.getPixels(pix, 0, width, 0, 0, width, height);

            printer.reset();
            printer.printCompressedImage(pix, width, height, 1, true);
            printer.flush();
            // When no scaling was needed, this recycles the caller's rawBitmap itself.
            imgBitmap.recycle();
        }catch (Exception e){
            // Any Exception, not only IOException, leads to the reconnect-and-retry path.
            manageErrorBitMap(e, imgBitmap);
        }
    }

    /**
     * Because connected is cleared first, connectService performs a real reconnect. On success it
     * clears hasError, releases the lock and prints the same bitmap again; on disconnection it
     * only releases the lock and logs.
     */
    private void manageErrorBitMap(Exception e, final Bitmap bitmap){
        Log_Dev.printers.w(getClass(), "manageErrorBitMap", e.getMessage());
        connected = false;
        hasError = true;
        if(!alreadyCheckConnection){
            alreadyCheckConnection = true;
            LockableObject.start(new LockableObject.ILocked() {
                @Override
                public void run(final LockableObject lockTask) {
                    connectService(mirivoPrinter, new LMBConnectionCallback() {
                        @Override
                        public void onConnected() {
                            hasError = false;
                            lockTask.release();
                            printBitmap(bitmap);
                        }

                        @Override
                        public void onAlreadyConnected() {
                            hasError = false;
                            lockTask.release();
                            printBitmap(bitmap);
                        }

                        @Override
                        public void onDisconnected(Exception e) {
                            lockTask.release();
                            Log_Dev.printers.w(getClass(), "manageErrorBitMap#OnDisconnected", e.getMessage());
                        }
                    });
                }
            });
        }
    }

    @Override
    public void addCut() {
        try {
            Printer printer = PrinterManager.instance.getPrinter();
            printer.reset();
            printer.feedPaper(30);
            printer.cutPaper();
            printer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printLine(final String line, final JsonWrapperReader.TextAlign alignement, final List<JsonWrapper.TextStyle> styles) {
        try {
            Printer printer = PrinterManager.instance.getPrinter();
            String line_a_print = line;
            StringBuffer sBuffer = new StringBuffer();
            sBuffer.append("{reset}");
            if (!mirivoPrinter.isSymbolDisplayable()) {
                line_a_print = StringsUtils.removeAccents(line_a_print);
            }
            sBuffer.append(getAlignement(alignement));
            if (mirivoPrinter.isStyleDisplayable()) {
                line_a_print = applyStyles(sBuffer, line_a_print, styles);
            } else {
                line_a_print = sBuffer.toString() + line_a_print;
            }

            line_a_print = sBuffer.append(line_a_print).append("{br}").toString();
            printer.printTaggedText(line_a_print, "UTF8");
        }catch(IOException e){
            // The handler receives the original line, not the built text, so the retry rebuilds
            // all tags.
            manageErrorPrintLine(e, line, alignement, styles);
        }
    }

    private void manageErrorPrintLine(IOException e, String line, JsonWrapperReader.TextAlign alignement, List<JsonWrapper.TextStyle> styles){
        Log_Dev.printers.w(getClass(), "manageErrorPrintLine", e.getMessage());
        connected = false;
        if(e instanceof IOException){
            hasError = true;
        }
        // Same single reconnect per job as the bitmap handler, except that on success the same
        // line is printed again.
        if(!alreadyCheckConnection){
            alreadyCheckConnection = true;
            LockableObject.start(new LockableObject.ILocked() {
                @Override
                public void run(final LockableObject lockTask) {
                    connectService(mirivoPrinter, new LMBConnectionCallback() {
                        @Override
                        public void onConnected() {
                            hasError = false;
                            lockTask.release();
                            printLine(line, alignement, styles);
                        }

                        @Override
                        public void onAlreadyConnected() {
                            hasError = false;
                            lockTask.release();
                            printLine(line, alignement, styles);
                        }

                        @Override
                        public void onDisconnected(Exception e) {
                            lockTask.release();
                            Log_Dev.printers.w(getClass(), "manageErrorPrintLine#OnDisconnected", e.getMessage());
                        }
                    });
                }
            });
        }
    }

    /**
     * LEFT adds no tag, relying on the reset, RIGHT gives {right}, and any other value, null
     * included, gives {center}.
     */
    private String getAlignement(JsonWrapperReader.TextAlign align) {
        if (align == JsonWrapperReader.TextAlign.RIGHT) {
            return "{right}";
        } else if (align == JsonWrapperReader.TextAlign.LEFT) {
            return "";
        } else {
            return "{center}";
        }
    }

    /**
     * NONE and styles outside the switch add nothing. TAILLE2, TAILLE3 and TAILLE4 each add {h}
     * and respace the line for double width against getLineLenght, and BOLD adds {b}. A repeated
     * size style respaces the line again, and a null list throws from the loop, which is not an
     * IOException.
     */
    private String applyStyles(StringBuffer sBuffer, String ligne, List<JsonWrapper.TextStyle> styles) {
        for (JsonWrapper.TextStyle style : styles) {
            if (!style.equals(JsonWrapper.TextStyle.NONE)) {
                switch (style) {
                    case TAILLE2:
                    case TAILLE3:
                    case TAILLE4:
                        sBuffer.append("{h}");
                        ligne = DisplayUtils.recalculateSpaceIfNeeded(ligne, getLineLenght(), 2);
                        break;
                    case BOLD:
                        sBuffer.append("{b}");
                        break;
                }
            }
        }
        return sBuffer.toString() + ligne;
    }

    @Override
    public void jump(int lb) {
        try {
            Printer printer = PrinterManager.instance.getPrinter();
            printer.reset();
            StringBuffer sBuffer = new StringBuffer();
            // One {br} per requested line; zero or a negative count sends an empty string. Errors
            // here are only logged and do not set hasError.
            for (int i = 0; i < lb; i++) {
                sBuffer.append("{br}");
            }
            printer.printTaggedText(sBuffer.toString());
            printer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getBottomSpace() {
        // Read from the current printer's settings, like the other reader getters.
        return mirivoPrinter.getBottomSpace();
    }
}
