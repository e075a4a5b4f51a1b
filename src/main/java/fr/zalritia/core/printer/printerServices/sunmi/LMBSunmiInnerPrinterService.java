/*
 * Drives the built-in Sunmi printer, and its customer LCD, through the SunmiPrinterService that is
 * obtained by binding with InnerPrinterManager. connectService must run first, because its
 * callback stores the service in a field that the print, cut, feed, alignment, drawer and LCD
 * calls use directly, and disconnection clears that field again. beforePrint stores the printer
 * model whose sizes and flags the reader getters, printLine, printBitmap and addBarcode read. Each
 * step appends a timestamped line to a static log buffer, and WoyouCallback adds the results the
 * service reports; sendPrint writes that buffer to the printer log and empties it.
 */
package fr.zalritia.core.printer.printerServices.sunmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.google.zxing.BarcodeFormat;
import com.sunmi.peripheral.printer.ICallback;
import com.sunmi.peripheral.printer.ILcdCallback;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.images.BitmapUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBDisconnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBSunmiPrinter;
import fr.zalritia.core.printer.utils.PrinterCommands;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.List;

@SuppressWarnings("All")
public class LMBSunmiInnerPrinterService implements LMBPrinterService<LMBSunmiPrinter>, PrinterReader {

    /**
     * getInstance creates this on its first call and returns the same object afterwards, so every
     * caller shares one binding, service field and printer model.
     */
    private static LMBSunmiInnerPrinterService INSTANCE;
    private Context context;
    private InnerPrinterCallback innerPrinterCallback;
    /**
     * Null until onConnected runs, and null again after disconnectService or onDisconnected. Most
     * methods use it without a check, so calls made while it is unset end in the caught-and-logged
     * exception path.
     */
    private SunmiPrinterService woyouService;
    /**
     * Set by beforePrint. The reader getters dereference it without a null check, so beforePrint
     * has to run before them.
     */
    protected LMBSunmiPrinter printer;

    private LMBSunmiInnerPrinterService() {}

    public static LMBSunmiInnerPrinterService getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new LMBSunmiInnerPrinterService();
        }
        return INSTANCE;
    }

    @Override
    public void instanciateForPrint() {
        addLog("instanciateForPrint");
        // The reset, French character set and EscPos init commands are buffered and sent as one
        // raw block, so they reach the printer in this order before any text.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            stream.write(PrinterCommands.RESET_CONFIG);
            stream.write(PrinterCommands.SET_INTER_FRANCE);
            stream.write(EscPos.init().getBytes());
            stream.write(EscPos.textFrance().getBytes());
            woyouService.sendRAWData(stream.toByteArray(), new WoyouCallback("instanciateForPrint"));
        } catch (Exception e) {
            Log_Dev.printers.w(LMBSunmiInnerPrinterService.class, "instanciateForPrint", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean beforePrint(LMBSunmiPrinter printer, LMBPrintingCallback callback) {
        this.printer = printer;
        return true;
    }

    @Override
    public void connectService(LMBSunmiPrinter printer, LMBConnectionCallback callback) {
        // The application context is kept so that disconnectService unbinds with the same context
        // that was used to bind.
        this.context = CommonsCore.getContext().getApplicationContext();

        innerPrinterCallback = new InnerPrinterCallback() {
            @Override
            protected void onConnected(SunmiPrinterService service) {
                woyouService = service;
                callback.onConnected();
            }

            @Override
            protected void onDisconnected() {
                woyouService = null;
                // The disconnection is reported with a plain Exception that carries no message.
                callback.onDisconnected(new Exception());
            }
        };

        try {
            // If binding throws, the exception is only printed, and the connection callback is
            // never called.
            InnerPrinterManager.getInstance().bindService(context.getApplicationContext(), innerPrinterCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void disconnectService(LMBSunmiPrinter printer, LMBDisconnectionCallback callback) {
        try {
            if(woyouService != null) {
                try {
                    // The LCD command is sent while the service is still bound. A RemoteException
                    // here is only printed, so the unbind below still runs.
                    woyouService.sendLCDCommand(4);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            InnerPrinterManager.getInstance().unBindService(context, innerPrinterCallback);
            // Cleared at once, so isServiceConnected returns false without waiting for
            // onDisconnected.
            woyouService = null;
            if(callback != null) {
                callback.onDisconnected();
            }
        } catch (InnerPrinterException e) {
            if(callback != null) {
                callback.onDiconnectionFailed();
            }
            e.printStackTrace();
        }
    }

    @Override
    public boolean isServiceConnected() {
        return woyouService != null;
    }

    @Override
    public void sendPrint(LMBSunmiPrinter printer, LMBPrintingCallback callback) {
        // Nothing is transmitted here, because each add or print call has already sent its
        // command. This only reports completion and flushes the accumulated log.
        addLog("sendPrint");
        callback.onDone();
        Log_Dev.printers.i(LMBSunmiInnerPrinterService.class, "sendPrint", logs);
        // Reset so that the next job's log starts empty.
        logs = "";
    }

    @Override
    public void addCut() {
        addLog("addCut");
        try {
            // Four newlines are printed ahead of the cut. cutPaper gets no callback, so its result
            // never reaches the log.
            jump(4);
            woyouService.cutPaper(null);
        } catch (Exception e) {
            Log_Dev.printers.w(LMBSunmiInnerPrinterService.class, "addCut", e.getMessage());
            e.printStackTrace();
        }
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
    public int getLineLenght() {
        return printer.getLineLenght();
    }

    @Override
    public int getBottomSpace() {
        return printer.getBottomSpace();
    }

    @Override
    public void addBarcode(String barcode) {
        int width = printer.getBarcodeWidth();
        int height = printer.getBarcodeHeight();
        addLog("addBarcode : " + barcode + "[" + width + "x" + height + "]");
        // The CODE_128 barcode is rendered to a bitmap, height first and then width, and printed
        // like any other image, including the shrink check in printBitmap.
        printBitmap(BarcodeUtils.createBarCode(barcode, BarcodeFormat.CODE_128, height, width));
    }

    @Override
    public void jump(int nbJumps) {
        try {
            // Each feed is a separate printText of a newline with no callback. An exception stops
            // the remaining feeds.
            for (int i = 0; i < nbJumps; i++) {
                woyouService.printText("\n", null);
            }
        } catch (Exception e) {
            Log_Dev.printers.w(LMBSunmiInnerPrinterService.class, "jump", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void setAlignement(JsonWrapperReader.TextAlign align) {
        if(align == null) return;
        try {
            // CENTER maps to 1 and LEFT to 0; any other value, RIGHT for example, maps to 2.
            int align_sunmi = 0;
            if (align == JsonWrapperReader.TextAlign.CENTER) {
                align_sunmi = 1;
            } else if (align == JsonWrapperReader.TextAlign.LEFT) {
                align_sunmi = 0;
            } else {
                align_sunmi = 2;
            }
            woyouService.setAlignment(align_sunmi, null);
        } catch (Exception e) {
            Log_Dev.printers.w(LMBSunmiInnerPrinterService.class, "setAlignment", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void printLine(String text, JsonWrapperReader.TextAlign align, List<JsonWrapper.TextStyle> styles) {
        addLog("printLine : " + text);
        try {
            // When the model cannot display symbols, the text goes through
            // StringsUtils.removeAccents before printing.
            if(!printer.isSymbolDisplayable()) {
                text = StringsUtils.removeAccents(text);
            }
            woyouService.printText(text + "\n", new WoyouCallback("printLine[" + text + "]"));
        } catch (Exception e) {
            Log_Dev.printers.w(LMBSunmiInnerPrinterService.class, "printLine[" + text + "]", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void printBitmap(Bitmap bmp) {
        if (bmp != null) {
            addLog("printBitmap");
            try {
                // The width is checked against the maximum logo width, but the bitmap is reduced
                // with the title width as the target, so these two settings together decide when
                // an image shrinks and to what size.
                if(bmp.getWidth() > printer.getMaxLogoWidth()){
                    bmp = BitmapUtils.reduceBitmap(bmp, printer.getTitleWidth());
                }
                woyouService.printBitmap(bmp, new WoyouCallback("printBitmap"));
                // One line wrap after the image makes the next text start on a fresh line.
                woyouService.lineWrap(1, null);
            } catch (Exception e) {
                Log_Dev.printers.w(LMBSunmiInnerPrinterService.class, "printBitmap", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void openDrawer(LMBSunmiPrinter printerModel, LMBPrintingCallback callback) {
        // Unlike the other print calls, this one checks the connection first and reports failure
        // through the callback.
        if(!isServiceConnected()) {
            callback.onFailed("Imprimante non connectée");
            return;
        }
        addLog("openDrawer");
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(EscPos.init().getBytes());
            // Cash drawer opening command
            stream.write(new byte[]{
                    0x10,
                    0x14,
                    0x00,
                    0x00,
                    0x00,
            });
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the buffered bytes.
            stream.close();

            // OpenDrawerCallback turns the asynchronous result into onDone or onFailed. If an
            // exception is thrown before this point, the callback is never called.
            woyouService.sendRAWData(stream.toByteArray(), new WoyouCallback.OpenDrawerCallback("openDrawer", callback));
        } catch (Exception e) {
            Log_Dev.printers.w(LMBSunmiInnerPrinterService.class, "openDrawer", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isServiceConnecting() {
        // Binding progress is not tracked, so between bindService and onConnected a caller sees
        // the service as neither connecting nor connected.
        return false;
    }

    public void displayLcdBitmap(Bitmap bmp, LineDisplayerCallback callback) {
        addLog("displayLcdBitmap");
        try {
            // Without a bound service the failure is reported at once. Later exceptions are only
            // logged, and the callback is not called.
            if(woyouService == null) {
                callback.onFailed();
                return;
            }
            // The LCD result is forwarded: true becomes onSuccess and false becomes onFailed.
            woyouService.sendLCDBitmap(bmp, new ILcdCallback.Stub() {
                @Override
                public void onRunResult(boolean b) throws RemoteException {
                    if (b) {
                        callback.onSuccess();
                    } else {
                        callback.onFailed();
                    }
                }
            });

        } catch (Exception e) {
            Log_Dev.printers.w(LMBSunmiInnerPrinterService.class, "displayLcdBitmap", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Logs every result the service reports, tagged with the label given at creation, such as
     * printLine[Total]. It does not pass results on to callers. Being static, it writes to the
     * shared buffer through the static addLog.
     */
    private static class WoyouCallback extends ICallback.Stub {
        private String params;

        private WoyouCallback(String params) {
            this.params = params;
        }

        @Override
        public void onRunResult(boolean isSuccess) {
            addLog("Callback > " + params + ".onResult > isSuccess : " + isSuccess);
        }

        @Override
        public void onReturnString(String result) {
            addLog("Callback > " + params + ".onReturnString > result : " + result);
        }

        @Override
        public void onRaiseException(int code, String msg) {
            addLog("Callback > " + params + ".onRaiseException > code : " + code + " - msg : " + msg);
        }

        @Override
        public void onPrintResult(int code, String msg) {
            addLog("Callback > " + params + ".onPrintResult > code : " + code + " - msg : " + msg);
        }

        /**
         * Overrides only onRunResult: it logs through the parent, then forwards the result to the
         * printing callback. A null callback is tolerated, and the other result methods are only
         * logged.
         */
        private static class OpenDrawerCallback extends WoyouCallback {

            private final LMBPrintingCallback callback;

            private OpenDrawerCallback(String params, LMBPrintingCallback callback) {
                super(params);
                this.callback = callback;
            }

            @Override
            public void onRunResult(boolean isSuccess) {
                super.onRunResult(isSuccess);
                if(callback == null) return;
                if (isSuccess) {
                    callback.onDone();
                } else {
                    callback.onFailed("Error Sunmi callback : onFailed");
                }
            }
        }
    }

    /**
     * Shared by every call and by the asynchronous callbacks, and it grows until sendPrint empties
     * it. A result that arrives after sendPrint has flushed ends up in the next job's log.
     */
    private static String logs = "";
    private static void addLog(String msg) {
        // Each entry becomes a line of the form "[formatted date] printLine : Total", using the
        // client date formatter.
        msg = "[" + GLClient.clientDateFormatter.format(new Date()) + "] " + msg;
        logs += msg + "\n";
    }
}
